/*
 * Keeps five tab fragments in one container. All five are added once at construction, and the
 * switcher then changes tabs by hiding and showing fragments rather than replacing them.
 * curFragmentTag records which fragment is visible. showFragmentByTag hides that fragment and
 * shows the new one. The host must forward its lifecycle calls: onSaveInstanceState removes every
 * fragment, and onStart and onResume show the current one again.
 */
package Utils;

import Fragments.HomeFragment;
import Fragments.MeFragment;
import Fragments.MerchantFragment;
import Fragments.NewsFragment;
import Fragments.StoreFragment2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.example.tanbo.fzt.R;

public class FragmentSwitcher {
    FragmentManager fragmentManager;

    public static final String FRAGMENT_ME = "me";
    public static final String FRAGMENT_STORE = "store";
    public static final String FRAGMENT_NEWS = "news";
    public static final String FRAGMENT_HOME = "home";
    public static final String FRAGMENT_Merchants = "merchants";

    /**
     * Parallel to fragmentPool: index i here tags the fragment at index i there, so the two arrays
     * must be reordered together.
     */
    private final String[] fragmentTagPool = {
            FRAGMENT_ME, FRAGMENT_NEWS, FRAGMENT_STORE,FRAGMENT_Merchants,FRAGMENT_HOME
    };

    private final Fragment[] fragmentPool = {
            new MeFragment(),
            new NewsFragment(),
            new StoreFragment2(),
            new MerchantFragment(),
            new HomeFragment()
    };

    /**
     * Index 2 in fragmentTagPool is FRAGMENT_STORE, so the switcher starts on the store fragment.
     */
    private final int homeFragmentIndex = 2;

    public String curFragmentTag = fragmentTagPool[homeFragmentIndex];

    public FragmentSwitcher(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        addFragments();
    }

    public void onSaveInstanceState() {
        // Activity销毁时先移除所有的Fragment
        removeAllFragment();
    }

    public void onStart() {
        // Resets visibility so only the fragment named by curFragmentTag is shown. curFragmentTag is
        // left unchanged.
        onlyShowCurrentFragment();
    }

    public void onResume() {
        // Finds the fragment by tag through the manager rather than through the pool array.
        fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag(curFragmentTag)).commit();
    }

    public void showFragmentByTag(String toShow) {
        // Asking for the tag that is already current does nothing. toShow must be one of the five
        // pool tags.
        if (!toShow.equals(curFragmentTag)) {
            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(curFragmentTag)).commit();
            curFragmentTag = toShow;
            fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag(curFragmentTag)).commit();
        }
    }

    private void addFragments() {
        for (int i = 0; i < fragmentPool.length; i++) {
            // Each fragment is added in its own transaction under its tag, which lets
            // findFragmentByTag locate it later.
            fragmentManager.beginTransaction().add(R.id.Fzt_main_viewpager, fragmentPool[i], fragmentTagPool[i]).commit();
        }
    }

    private void onlyShowCurrentFragment() {
        for (int i = 0; i < fragmentPool.length; i++) {
            if (fragmentTagPool[i].equals(curFragmentTag)) {
                fragmentManager.beginTransaction().show(fragmentPool[i]).commit();
            } else {
                fragmentManager.beginTransaction().hide(fragmentPool[i]).commit();
            }
        }
    }

    private void removeAllFragment() {
        for (int i = 0; i < fragmentPool.length; i++) {
            // Each fragment is removed in its own transaction.
            fragmentManager.beginTransaction().remove(fragmentPool[i]).commit();
        }
    }

}
