/*
 * Holds an OkHttp request together with the response it received, both fixed at construction.
 */
package download.model;

import okhttp3.Request;
import okhttp3.Response;

public final class UpdateJob {
    public final Request request;
    public final Response response;

    public UpdateJob(Request request, Response response) {
        this.request = request;
        this.response = response;
    }
}
