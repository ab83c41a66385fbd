package download.model;

import http.HttpRequest;
import http.HttpResponse2;

/**
 * Pairs a request with the response it produced.
 */
public final class UpdateJob {
    public final HttpRequest request;
    public final HttpResponse2 response;

    public UpdateJob(HttpRequest httpRequest, HttpResponse2 httpResponse2) {
        this.request = httpRequest;
        this.response = httpResponse2;
    }
}
