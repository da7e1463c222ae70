/*
 * Base xUtils request callback whose handlers do nothing except onError, which switches the
 * EmptyLayout passed to the constructor, if any, to error type 1; subclasses override only the
 * handlers they need.
 */
package Utils;

import MyView.EmptyLayout;

import org.xutils.common.Callback;

public class MyCallBack<ResultType> implements Callback.CommonCallback<ResultType> {
    private EmptyLayout emptyLayout = null;

    public MyCallBack() {

    }

    public MyCallBack(EmptyLayout emptyLayout) {
        this.emptyLayout = emptyLayout;
    }

    @Override
    public void onSuccess(ResultType result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        if (emptyLayout != null) {
            emptyLayout.setErrorType(1);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

}
