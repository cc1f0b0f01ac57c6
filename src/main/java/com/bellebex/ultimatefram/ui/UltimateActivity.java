package com.bellebex.ultimatefram.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.AppManager;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * activity 基类; <br/>
 * 子类可以关注 {@link #initEvent(Bundle)} 是否有调用 {@link #setOnClick(View.OnClickListener, int...)} 或者
 * {@link #setOnClick(View.OnClickListener, android.view.View...)} 方法进行设置监听;
 *
 * <br/>
 *
 * 子类控制打开Activity 可以使用
 * <p><code>
 * startActivity(Class< ? > , boolean)
 * </code></p>
 * 或者
 * <p><code>
 * startActivity(Class< ? > , String[] keyArgs, Object[] valArgs ,boolean)
 * </code></p>
 *
 * 关于，作为 Fragment 的容器时，控制打开Fragment
 *
 * @see com.bellebex.ultimatefram.ui.UltimateFragment
 * @see #startFragment(Fragment)
 * @see #startFragment(Fragment, Bundle)
 * @see #startFragment(Fragment, Bundle, boolean)
 * @see #startFragment(Fragment, boolean)
 *
 */
@SuppressWarnings("unused")
public abstract class UltimateActivity extends AppCompatActivity {

    public static final String WHAT_KEY = "what_ultimate_key";
    public static final String WHAT_JUMP_CLASS = "ultimate_jump_class";
    public static final String WHAT_KEY_FRAG_JUMP = "key_ultimate_frag_jump"; // fragment 跳转容器;

    /**
     * Final so every subclass goes through the same order: portrait lock, registration,
     * content view, then init, initView and initEvent.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // all Activity no rotate screen;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Screen info only on a fresh start; the activity is added to AppManager on every create,
        // matching the removal in onDestroy.
        if(null == savedInstanceState) {
            ScreenInfo.getInstance(this); // 初始化屏幕信息;
        }
        AppManager.getAppManager().addActivity(this); // all ultimateActivity add in array;

        // Both hooks are always called; a non-null custom view wins over the layout id, and a
        // layout id of 0 with no custom view leaves the content unset.
        int layId = setContentView();
        View layView = setCustomContentView();
        if(layView != null) {
            setContentView(layView);
        } else {
            if(layId != 0) {
                setContentView(layId);
            }
        }

        // init may add a fragment into android.R.id.content, so it runs after the content view is
        // set and before initView.
        init();
        initView();
        initEvent(savedInstanceState);
    }

    /**
     * 判断是否需要做跳转的操作,具体根据{@link UltimateActivity#WHAT_KEY_FRAG_JUMP}进行判断;
     */
    private void init() {
        // getStringExtra never returns null here (it goes through UltimateUtils.getString), so
        // equals is called on a real string.
        String key = getStringExtra(WHAT_KEY);
        if(key.equals(WHAT_KEY_FRAG_JUMP)) {
            Map<String, Object> extras = getExtras(WHAT_JUMP_CLASS);
            Object value = extras.get(WHAT_JUMP_CLASS);
            // A missing WHAT_JUMP_CLASS extra becomes "" in getExtras, which fails this check and
            // only gets logged.
            if(value instanceof Class) {
                Object object;
                try {
                    // Needs a public no-argument constructor; any failure to build it is swallowed
                    // and nothing is shown.
                    object = ((Class) value).newInstance();
                    if(object instanceof Fragment) {
                        Bundle bundle = getIntent().getExtras();
                        if(null == bundle) {
                            bundle = new Bundle();
                        }
                        // The fragment gets the whole launching intent's extras plus "b_is_finish"
                        // = true.
                        bundle.putBoolean("b_is_finish", true);
                        startFragment((Fragment) object, bundle);
                    } else {
                        UltimateLogger.d("The jump class value must be extends Fragment");
                    }
                } catch (Exception ignored) {}
            } else {
                UltimateLogger.d(value + " is not Fragment class.");
            }
        }
    }

    /**
     * {@link #startFragment(Fragment, boolean) startFragment(fragment, false)}
     */
    public void startFragment(Fragment fragment) {
        startFragment(fragment, null, false);
    }
    /**
     * {@link #startFragment(Fragment, Bundle, boolean) startFragment(fragment, null, isAddTarget)}
     */
    public void startFragment(Fragment fragment, boolean isAddTarget) {
        startFragment(fragment, null, isAddTarget);
    }
    /**
     * {@link #startFragment(Fragment, Bundle, boolean) startFragment(fragment, bundle, false)}
     */
    public void startFragment(Fragment fragment, Bundle bundle) {
        startFragment(fragment, bundle, false);
    }

    /**
     * 显示 Fragment, 并隐藏当前正在展示的 Fragment
     * @param fragment      需要打开的 Fragment
     * @param bundle        Fragment 中的参数
     * @param isAddTarget   true 时，如果该 Fragment 没有打开过，则加入回退栈; <br/>
     *                      没有打开过则 add && show && commitAllowingStateLoss; <br/>
     *                      打开过则直接 show && commitAllowingStateLoss; <br/>
     */
    public void startFragment(Fragment fragment, Bundle bundle, boolean isAddTarget) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The simple class name is the tag, so two instances of one fragment class share a tag and
        // the second call reuses the first.
        String tag = fragment.getClass().getSimpleName();
        Fragment tagFragment = fragmentManager.findFragmentByTag(tag);
        UltimateLogger.d(getClass().getSimpleName() + "startFragment:" + tag + " tagFragment:" + tagFragment);
        boolean isOpen = tagFragment != null;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 如果需要打开上一个界面，第一次使用 addToBackStack 进行记录, 如果已经存在
        // 则显示不存在的界面;
        if(!isOpen && isAddTarget) {
            fragmentTransaction.addToBackStack(tag);
        }
        // When a fragment with this tag exists, the passed instance is ignored; the bundle is set
        // on the existing one instead.
        Fragment frag = isOpen ? tagFragment : fragment;
        Fragment showingFrag = fragmentManager.findFragmentById(android.R.id.content); // 当前正在展示的 Fragment
        // setArguments throws once the fragment's state is saved; then the bundle is merged into
        // the existing arguments instead.
        if(bundle != null) {
            if(!frag.isStateSaved()) {
                frag.setArguments(bundle);
            } else if(frag.getArguments() != null) {
                frag.getArguments().putAll(bundle);
            }
        }

        if(!frag.isAdded() && !isOpen) {
            fragmentTransaction.add(android.R.id.content, frag, tag);
        }

        // Only the top fragment in android.R.id.content is hidden; others stay in whatever state
        // they were.
        if(showingFrag != null) {
            fragmentTransaction.hide(showingFrag); // 隐藏当前的 Fragment
        }
        fragmentTransaction.show(frag);
        // State loss is allowed, so a call after onSaveInstanceState still commits but the change
        // may not be restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * {@link #getIntent()} {@link android.content.Intent#getStringExtra(String)} 获取
     * */
    public String getStringExtra(String key) {
        String args = getIntent().getStringExtra(key);
        return UltimateUtils.getString(args);
    }

    /**
     * 获取 {@link java.util.HashMap} 集合, 如果没有值则为空字符串替代;
     * @see android.content.Intent#getExtras()
     */
    public Map<String, Object> getExtras(String... keys) {
        Map<String, Object> map = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if(null == extras) {
            extras = new Bundle();
        }

        for(String key : keys) {
            Object value = extras.get(key);
            if(value == null) {
                value = "";
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * {@link #startActivity(android.content.Intent)} 打开另外一个Activity;
     *
     * @param isFinish           是否finish
     * @param targetActClass     需要打开的Activity
     */
    public void startActivity(Class<?> targetActClass, boolean isFinish) {
        startActivity(targetActClass, null, null, isFinish);
    }
    /**
     * {@link #startActivity(android.content.Intent)} 打开另外一个Activity;
     *
     * @param keyArgs            参数
     * @param valArgs            参数值
     * @param isFinish           是否finish
     * @param targetActClass     需要打开的Activity
     */
    @SuppressWarnings("unchecked")
    public void startActivity(Class<?> targetActClass, String[] keyArgs, Object[] valArgs,
                              boolean isFinish) {
        Intent intent = new Intent(this, targetActClass);
        intent.putExtras( setBundleArgument(keyArgs, valArgs) );
        startActivity(intent, isFinish);
    }


    /** 根据键名首字母进行添加参数到 {@link Bundle} */
    public Bundle setBundleArgument(String[] keyArgs, Object[] valArgs) {
        Bundle bundle = new Bundle();
        // If either array is null the bundle is empty; keyArgs longer than valArgs throws out of
        // range.
        if(null == keyArgs || null == valArgs) {
            return bundle;
        }

        for(int i = 0; i< keyArgs.length; i++) {
                // An empty key throws here; keys must be at least one character.
                char firstLetter = keyArgs[i].charAt(0);
                // 字符串的特殊处理，如果为空则写入空字符串
            switch (firstLetter) {
                case 'i': // int
                    // Parses the text form, so "12" and 12 both give 12; a value like "abc" throws
                    // NumberFormatException.
                    int elementInt = Integer.valueOf(String.valueOf(valArgs[i]));
                    bundle.putInt(keyArgs[i], elementInt);
                    break;
                case 's': // string
                    CharSequence elementChar = UltimateUtils.isEmpty(valArgs[i]) ? "" : valArgs[i].toString();
                    bundle.putString(keyArgs[i], String.valueOf(elementChar));
                    break;
                case 'd': // double
                    double elementDouble = Double.valueOf(String.valueOf(valArgs[i]));
                    bundle.putDouble(keyArgs[i], elementDouble);
                    break;
                case 'b': // boolean
                    // Boolean.valueOf gives true only for "true" ignoring case; anything else,
                    // null included, gives false.
                    boolean elementBoolean = Boolean.valueOf(String.valueOf(valArgs[i]));
                    bundle.putBoolean(keyArgs[i], elementBoolean);
                    break;
                case 'l': // long
                    long elementLong = Long.valueOf(String.valueOf(valArgs[i]));
                    bundle.putLong(keyArgs[i], elementLong);
                    break;
                default:
                    // Non-Serializable values under an unknown prefix are dropped without notice.
                    if(valArgs[i] instanceof Serializable) {
                        bundle.putSerializable(keyArgs[i], (Serializable) valArgs[i]);
                    }
                    break;
            }
        }
        return bundle;
    }

    public void startActivity(Intent intent, boolean isFinish) {
        startActivity(intent);
        // finish comes after startActivity so the new activity is already requested.
        if(isFinish) {
            finish();
        }
    }


    public void setOnClick(View.OnClickListener listener, int... viewID) {
        for(int ID : viewID) {
            View finView = findViewById(ID);
            setOnClick(listener, finView);
        }
    }

    public void setOnClick(View.OnClickListener listener, View... view) {
        for(View v : view) {
            // A null view, as findViewById returns for an unknown id, throws here.
            v.setOnClickListener(listener);
        }
    }

    /** sharePreference 数据获取 */
    public Map<String, Object> getPreference(String sharedAt, String... keys) {
        return UltimatePreferenceHelper.get(sharedAt, keys);
    }

    /** sharePreference 数据添加 */
    public void editPreference(String sharedAt, String[] keys, Object[]values) {
        UltimatePreferenceHelper.editPreference(sharedAt, keys, values);
    }

    /**
     * 当需要获取保存键值对的时候，调用这个方法<br>
     * 子类继承并编辑sharePreference
     *
     * @return sharedPreference
     */
    public SharedPreferences.Editor getPreferenceEditor(String sharedAt) {
        return UltimatePreferenceHelper.getEditor(sharedAt);
    }

    /**
     * 具体查询方法请查询 {@link com.bellebex.ultimatefram.ui.UltimateFragment}
     */
    @Override @SuppressWarnings("all")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only visible UltimateFragment instances get the key; the visible child is offered it
        // before its parent.
        List<Fragment> listFrag = getFragments(getSupportFragmentManager());
        if(UltimateUtils.isListEmpty(listFrag)) {
            return super.onKeyDown(keyCode, event);
        }

        for(Fragment fragment : listFrag) {
            if(fragment instanceof UltimateFragment) { // 第一层需要是 UltimateFragment
                if(!fragment.isVisible()) {
                    continue;
                }
                // 找出第二层
                UltimateFragment ultimateFragment = (UltimateFragment)fragment;
                Fragment fragmentChild = ultimateFragment.getCurrentChildFragment();
                if(fragmentChild instanceof UltimateFragment) {
                    boolean isKeyDown = processOnKeyDownInner((UltimateFragment)fragmentChild, keyCode, event);
                    if(isKeyDown) { // 第二层 consumed event.
                        return true;
                    }
                }
                boolean isKeyDown = processOnKeyDownInner(ultimateFragment, keyCode, event);
                if(isKeyDown) { // 第一层 consumed event.
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean processOnKeyDownInner(UltimateFragment fragment, int keyCode, KeyEvent event) {
        return fragment.onKeyDown(keyCode, event);
    }

    /**
     * 获取 supportFragment
     * @see UltimateFragment
     * */
    @SuppressWarnings("all")
    public List<Fragment> getFragments(FragmentManager fragmentManager) {
        return fragmentManager.getFragments();
    }

    /**
     * 低内存清空缓存
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears both memory and disk image caches, so images are fetched again afterward.
        UltimateImageLoaderHelper.getInstance().clearMemoryCache();
        UltimateImageLoaderHelper.getInstance().clearDiskCache();
    }

    /**
     * 子类设置 View ，子类也可以重写此方法进行复杂 View 的设置，如加入 titleBar , emptyView
     *
     * @return 直接返回自定义的view
     */
    protected View setCustomContentView() {
        return null;
    }

    /**
     * 子类设置 View ，子类也可以重写此方法进行复杂 View 的设置，如加入 titleBar , emptyView
     *
     * @return 直接返回布局文件
     */
    @LayoutRes
    protected abstract int setContentView();

    /**
     * 初始化界面,findViewById进的操作场合
     */
    protected abstract void initView();

    /**
     * 初始化界面上监听; <br/>
     * 如果有单击点击事件,请调用 {@link #setOnClick(android.view.View.OnClickListener, int...)} 方法进行设置;
     */
    protected abstract void initEvent(Bundle savedInstanceState);

    /**
     * 如果 {@link UltimateUtils#isInitInApp(Object)} 判断内存检测已初始化，则对当前 activity 进行检测：<br><code>
     *     if(UltimateUtils.isInitInApp(UltimateApplication.getRefWatcher)){
     *          UltimateApplication.getRefWatcher().watch(UltimateActivity.this);
     *     }
     *
     * </code>
     */
    @Override
    protected void onDestroy() {
        // The leak watcher is called only when it has been set up in the application.
        super.onDestroy();
        if(UltimateUtils.isInitInApp(UltimateApplication.getRefWatcher())) {
            UltimateApplication.getRefWatcher().watch(this);
        }
        AppManager.getAppManager().removeActivity(this);
    }
}
