/*
 * Runs the app's background requests: NbsService maps each request-type code to a new operation
 * object that does the work. The type codes are constants on NbsRequestFactory, so a new request
 * type needs a constant there, an operation class and a case here. The service runs at most three
 * operations at a time, which is the limit it gives the DataDroid service it extends. Each lookup
 * builds a fresh operation, so no operation instance is shared between requests.
 */
package com.belvevik.luul.data.service;

import com.belvevik.luul.data.operation.BlacklistUserDeviceOperation;
import com.belvevik.luul.data.operation.BlockUserOperation;
import com.belvevik.luul.data.operation.BusinessFullDetailsOperation;
import com.belvevik.luul.data.operation.BusinessListOperation;
import com.belvevik.luul.data.operation.CheckIfUserExistsOperation;
import com.belvevik.luul.data.operation.CloseUserAccountOperation;
import com.belvevik.luul.data.operation.CommentsOperation;
import com.belvevik.luul.data.operation.CommonAPIsOperation;
import com.belvevik.luul.data.operation.DeleteBusinessOperation;
import com.belvevik.luul.data.operation.FullTargetUserDetailsOperation;
import com.belvevik.luul.data.operation.GetCommentsListOperation;
import com.belvevik.luul.data.operation.GetJobsListOperation;
import com.belvevik.luul.data.operation.GetUserLatLongOperation;
import com.belvevik.luul.data.operation.HomeFeedsListOperation;
import com.belvevik.luul.data.operation.IsFriendOperation;
import com.belvevik.luul.data.operation.LikeSomeoneOperation;
import com.belvevik.luul.data.operation.LoginOperation;
import com.belvevik.luul.data.operation.MakeFriendOperation;
import com.belvevik.luul.data.operation.NewsArticlesOperation;
import com.belvevik.luul.data.operation.RegisterUserOperation;
import com.belvevik.luul.data.operation.ReportUserOperation;
import com.belvevik.luul.data.operation.RequestPasswordOperation;
import com.belvevik.luul.data.operation.SendFeedbackOperation;
import com.belvevik.luul.data.operation.UpdateBusinessOperation;
import com.belvevik.luul.data.operation.UpdateJobOperation;
import com.belvevik.luul.data.operation.UpdateUserProfileOperation;
import com.belvevik.luul.data.operation.UserSummaryListOperation;
import com.belvevik.luul.data.requestmanager.NbsRequestFactory;
import com.foxykeep.datadroid.service.RequestService;

public final class NbsService extends RequestService {

    /**
     * Caps how many operations the DataDroid service runs at once at three. Raising it lets more
     * network requests overlap; lowering it to one makes them run one at a time.
     */
    @Override
    protected int getMaximumNumberOfThreads() {
        return 3;
    }

    /**
     * Called with the type code stored in a request to choose the operation that executes it. The
     * switch uses constant case labels, so two REQUEST_TYPE constants with the same value would
     * stop this class from compiling. Each code therefore needs a distinct number.
     */
    @Override
    public Operation getOperationForType(int requestType) {
        // Stays null when the code matches no case, and that null is what the method returns for
        // an unknown type.
        Operation operation = null;

        switch (requestType) {
            // This and the register-list type both build a BusinessListOperation. Any difference
            // between the two requests must come from the parameters in the request, not from the
            // operation class.
            case NbsRequestFactory.REQUEST_TYPE_BUSINESS_LIST:
                operation = new BusinessListOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_FULL_SINGLE_BUSINESS_DETAILS:
                operation = new BusinessFullDetailsOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_BUSINESS_LIST_FOR_REGISTER:
                operation = new BusinessListOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_FETCH_NEWS_ARTICLES:
                operation = new NewsArticlesOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_REGISTER_USER:
                operation = new RegisterUserOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_LOGIN:
                operation = new LoginOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_REQUEST_PASSWORD:
                operation = new RequestPasswordOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_UPDATE_USER_PROFILE:
                operation = new UpdateUserProfileOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_USER_SUMMARY_LIST:
                operation = new UserSummaryListOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_FULL_TARGET_USER_DETAILS:
                operation = new FullTargetUserDetailsOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_MAKE_FRIEND:
                operation = new MakeFriendOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_LIKE_SOMEONE:
                operation = new LikeSomeoneOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_CHECK_IF_USER_EXISTS:
                operation = new CheckIfUserExistsOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_BLOCK_USER:
                operation = new BlockUserOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_REPORT_USER:
                operation = new ReportUserOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_HOME_FEED_LIST:
                operation = new HomeFeedsListOperation();
                break;

            // Each case creates a new instance, so no state inside an operation carries over from
            // one request to the next.
            case NbsRequestFactory.REQUEST_TYPE_GET_USER_LAT_LONG:
                operation = new GetUserLatLongOperation();
                break;

            case NbsRequestFactory.REQUEST_TYPE_BLACKLIST_USER:
                operation = new BlacklistUserDeviceOperation();
                break;

            case NbsRequestFactory.REQUEST_TYPE_CLOSE_USER_ACCOUNT:
                operation = new CloseUserAccountOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_SEND_FEEDBACK:
                operation = new SendFeedbackOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_COMMON_APIs:
                operation = new CommonAPIsOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_DELETE_BUSINESS:
                operation = new DeleteBusinessOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_UPDATE_BUSINESS:
                operation = new UpdateBusinessOperation();
                break;

            case NbsRequestFactory.REQUEST_TYPE_COMMENT_APIs:
                operation = new CommentsOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_GET_COMMENTS:
                operation = new GetCommentsListOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_GET_JOBS:
                operation = new GetJobsListOperation();
                break;
            case NbsRequestFactory.REQUEST_TYPE_UPDATE_JOBS:
                operation = new UpdateJobOperation();
                break;

            case NbsRequestFactory.REQUEST_TYPE_IS_FRIEND:
                operation = new IsFriendOperation();
                break;

        }

        // Null here means no case matched the requested type.
        return operation;
    }
}
