// Stand-in for Google Play services' AppIndexApi: reports the start and end of a user action to the
// device's search index. There is no index on the JVM: the report is accepted and nothing is done.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
