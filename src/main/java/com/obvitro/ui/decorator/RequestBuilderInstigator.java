package com.obvitro.ui.decorator;

import com.obvitro.mjolnir.RequestBuilder;

/**
 * Supplies the screen's request: the RequestBuilder the request plugin put in the arguments. It
 * is read once per scope, and every RequestBuilderDecorator may adjust it before it is used.
 */
public class RequestBuilderInstigator extends Deco implements Deco.RequestBuilderInstigator {

    private RequestBuilder requestBuilder;

    @Override
    public RequestBuilder getRequestBuilder() {
        // The builder is built once per scope, so decorators get onRequestCreated only once per
        // scope.
        if (requestBuilder == null) {
            RequestBuilder fromArguments = (RequestBuilder) getDecorated().getArguments().getSerializable("NavigationIntent.key.requestBuilder");
            // A missing builder is not cached, so each call reads the arguments again.
            if (fromArguments == null) return null;
            // the arguments keep the route's builder untouched
            requestBuilder = fromArguments.copy();
            getDecorators().onRequestCreated(requestBuilder);
        }
        return requestBuilder;
    }

    @Override
    protected void onExitScope() {
        // The next scope starts from a fresh copy of the route's builder.
        requestBuilder = null;
    }
}
