/*
 * Contract for a pull-to-refresh header or footer: it holds a refresh State, reports its content
 * size and reacts to how far it is pulled.
 */
package pulldown;

public interface ILoadingLayout {

    public enum State {

        NONE,
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING,
        @Deprecated
        LOADING,
        NO_MORE_DATA
    }

    public void onPull(float scaleOfLayout);

    public State getState();

    public void setState(State state);

    public int getContentSize();
}
