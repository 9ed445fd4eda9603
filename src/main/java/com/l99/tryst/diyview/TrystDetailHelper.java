package com.l99.tryst.diyview;

import android.app.Activity;

import com.l99.bedutils.SchemeRouter;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.tryst.CSTrystMoreOptionDialogFragment;

/**
 * The "more" menu of a tryst's detail about its owner: evaluate the tryst (once it is over and
 * may be commented), the owner's evaluations, and report the owner (a tryst report once it is
 * over, else a user report).
 */
public class TrystDetailHelper {

    /** What the detail screen hears of the applicant selection (see UserListAdapter). */
    public interface UserSelectCallback extends UserListAdapter.SelectCallback {
    }

    public static void showOptionDialog(final Activity activity, final long accountId, String name, String photoPath,
                                        final long orderId, final boolean canComment, final boolean over) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CSTrystMoreOptionDialogFragment dialog = (CSTrystMoreOptionDialogFragment) DialogFragmentHelper.showFragment(
                activity.getFragmentManager(), CSTrystMoreOptionDialogFragment.class);
        if (dialog == null) {
            return;
        }
        dialog.setTitle(name);
        if (canComment) {
            dialog.setFirstItem("评价TA");
        }
        dialog.setSecondItem("TA的评价");
        dialog.setThirdItem("举报");
        dialog.setOptionListener(new CSTrystMoreOptionDialogFragment.OptionClickListener() {
            @Override
            public void onFirstItemClick() {
                SchemeRouter.openTrystEvaluation(activity, accountId, orderId);
            }

            @Override
            public void onSecondItemClick() {
                SchemeRouter.openTrystEvaluationList(activity, accountId);
            }

            @Override
            public void onThirdItemClick() {
                if (over) {
                    SchemeRouter.openTrystReport(activity, accountId);
                } else {
                    SchemeRouter.openCommonReport(activity, accountId);
                }
            }
        });
    }
}
