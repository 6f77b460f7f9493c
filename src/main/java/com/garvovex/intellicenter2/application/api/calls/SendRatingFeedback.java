/*
 * Posts a FeedbackRequestModel with a token-authenticated request and returns the raw reply
 * string.
 */
package com.garvovex.intellicenter2.application.api.calls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.TokenInterceptor;
import com.garvovex.intellicenter2.data.model.FeedbackRequestModel;

public class SendRatingFeedback extends ApiCall<String,InstallationsApi>
{
    private final FeedbackRequestModel model;

    public SendRatingFeedback(String url, FeedbackRequestModel model,String token)
    {
        super(url, InstallationsApi.class,new TokenInterceptor(token,null,null));
        this.model=model;
    }

    @Override
    protected String onExecute(InstallationsApi api)
    {
        String response = api.sendFeedbackDetails(model);

        // Success needs the exact reply "OK". A null reply or any other text marks failure, and
        // the reply is still returned.
        if (response != null && response.equals("OK")) {
            setSuccess(true);
        } else {
            setSuccess(false);
        }
        return response;
    }
}
