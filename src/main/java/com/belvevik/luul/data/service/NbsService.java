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
import com.foxykeep.datadroid.service.RequestService;

public final class NbsService extends RequestService {

    /**
     * At most three requests are processed at the same time by this service.
     */
    @Override
    protected int getMaximumNumberOfThreads() {
        return 3;
    }

    /**
     * Maps a request type number to a fresh operation instance for each request. The numbers must
     * match the request types callers put on their requests. Renumbering a case changes which
     * operation existing callers run.
     */
    @Override
    public Operation getOperationForType(int requestType) {
        // Stays null for any type not listed (for example 2, 7, negative values or anything above
        // 29), so those requests get no operation.
        Operation operation = null;

        switch (requestType) {
            // Types 0 and 3 both build a BusinessListOperation. Either number runs the same
            // operation, and any difference between them has to come from the request's own
            // parameters.
            case 0:
                operation = new BusinessListOperation();
                break;
            case 1:
                operation = new BusinessFullDetailsOperation();
                break;
            case 3:
                operation = new BusinessListOperation();
                break;
            case 4:
                operation = new NewsArticlesOperation();
                break;
            case 5:
                operation = new RegisterUserOperation();
                break;
            case 6:
                operation = new LoginOperation();
                break;
            case 8:
                operation = new RequestPasswordOperation();
                break;
            case 9:
                operation = new UpdateUserProfileOperation();
                break;
            case 10:
                operation = new UserSummaryListOperation();
                break;
            case 11:
                operation = new FullTargetUserDetailsOperation();
                break;
            case 12:
                operation = new MakeFriendOperation();
                break;
            case 13:
                operation = new LikeSomeoneOperation();
                break;
            case 14:
                operation = new CheckIfUserExistsOperation();
                break;
            case 15:
                operation = new BlockUserOperation();
                break;
            case 16:
                operation = new ReportUserOperation();
                break;
            case 17:
                operation = new HomeFeedsListOperation();
                break;

            // Each case creates a new operation object, so operations keep no state between
            // requests.
            case 18:
                operation = new GetUserLatLongOperation();
                break;

            case 19:
                operation = new BlacklistUserDeviceOperation();
                break;

            case 20:
                operation = new CloseUserAccountOperation();
                break;
            case 21:
                operation = new SendFeedbackOperation();
                break;
            case 22:
                operation = new CommonAPIsOperation();
                break;
            case 23:
                operation = new DeleteBusinessOperation();
                break;
            case 24:
                operation = new UpdateBusinessOperation();
                break;

            case 25:
                operation = new CommentsOperation();
                break;
            case 26:
                operation = new GetCommentsListOperation();
                break;
            case 27:
                operation = new GetJobsListOperation();
                break;
            case 28:
                operation = new UpdateJobOperation();
                break;

            case 29:
                operation = new IsFriendOperation();
                break;

        }

        return operation;
    }
}
