package Models;

/**
 * One row of the maplist layout. MaplistAdapter shows only the id, as text.
 */
public class Maplist {

    private String id;

    public String getId() {
        return id;
    }
}
