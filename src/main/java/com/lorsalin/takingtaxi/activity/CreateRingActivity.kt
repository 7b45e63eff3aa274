/*
 * Builds a two-tab screen in which a ViewPager holds two fragments, driven by an indicator whose
 * slide-bar drawable changes with the selected tab. It also closes itself when a PaySuccessEvent
 * of type 1 arrives on RxBus1. onCreate inflates the layout, creates the CompositeDisposable,
 * looks up the views and then calls initWidget, which wires the pager and the event subscription.
 * onDestroy clears the CompositeDisposable.
 */
package com.lorsalin.takingtaxi.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View

import com.gyf.barlibrary.ImmersionBar
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.fragment.CommonRingFragment
import com.lorsalin.takingtaxi.fragment.SuperRingFragment
import com.lorsalin.takingtaxi.model.PaySuccessEvent
import com.lorsalin.takingtaxi.utils.RxBus1
import com.lorsalin.takingtaxi.view.TitleView
import com.lorsalin.takingtaxi.view.indicator.FixedIndicatorView
import com.lorsalin.takingtaxi.view.indicator.Indicator
import com.lorsalin.takingtaxi.view.indicator.IndicatorViewPager
import com.lorsalin.takingtaxi.view.indicator.IndicatorViewPagerAdapter
import com.lorsalin.takingtaxi.view.indicator.slidebar.DrawableBar
import com.lorsalin.takingtaxi.view.indicator.slidebar.ScrollBar

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class CreateRingActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var mActivity: CreateRingActivity
    private lateinit var mTitleView: TitleView
    private lateinit var mTabIndicator: FixedIndicatorView
    private lateinit var mContentViewpager: ViewPager
    private lateinit var indicatorViewPager: IndicatorViewPager
    private lateinit var mIndicatorViewPagerAdapter: IndicatorViewPagerAdapter
    private lateinit var tabTitles: Array<String>
    private var getUpdateOb: Observable<Any>? = null
    /**
     * Holds the RxBus1 subscription made in initWidget. It is created in onCreate and cleared in
     * onDestroy.
     */
    var mCompositeDisposable: CompositeDisposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view: View = LayoutInflater.from(this).inflate(rootLayoutId, null)
        setContentView(view)
        // This must come before initWidget, which adds its subscription to this container.
        mCompositeDisposable = CompositeDisposable()
        // This must run before initWidget, which reads these lateinit views; reading one before it
        // is assigned throws UninitializedPropertyAccessException.
        findViewsById()
        setOnClickListener()
        statusBarWhite()
        initWidget()
    }

    /**
     * Sets a white status bar with dark icons, and fitsSystemWindows so the content starts below
     * the status bar.
     */
    fun statusBarWhite() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init()
    }

    fun initWidget() {
        // Kept as the Context for the page-change listener below, where plain this would refer to
        // the anonymous listener.
        this.mActivity = this
        mTitleView!!.setTitle("新建圈子")
        tabTitles = arrayOf("普通圈子", "超级圈子")
        // A limit equal to the tab count (2) keeps both fragments alive while switching, so
        // neither is rebuilt.
        mContentViewpager!!.setOffscreenPageLimit(tabTitles.size)
        indicatorViewPager = IndicatorViewPager(mTabIndicator as Indicator, mContentViewpager)
        // The first bar uses the theme drawable to match page 0. The listener sets the same
        // drawable again when page 0 is reselected.
        val v: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_point_theme)
        mTabIndicator!!.setScrollBar(DrawableBar(this, v) as ScrollBar)
        mIndicatorViewPagerAdapter = object : IndicatorViewPagerAdapter(this, tabTitles, this@CreateRingActivity.getSupportFragmentManager()) {
            // Position 0 gives a CommonRingFragment and 1 a SuperRingFragment; any other position
            // returns null.
            override fun getFragmentForPage(position: Int): android.support.v4.app.Fragment? {
                var fragment: android.support.v4.app.Fragment? = null
                when (position) {
                    0 -> fragment = CommonRingFragment()
                    1 -> fragment = SuperRingFragment()
                }
                return fragment
            }
        }

        indicatorViewPager?.setAdapter(mIndicatorViewPagerAdapter as IndicatorViewPager.IndicatorPagerAdapter?)

        indicatorViewPager!!.setOnIndicatorPageChangeListener(object : IndicatorViewPager.OnIndicatorPageChangeListener {
            override fun onIndicatorPageChange(preItem: Int, currentItem: Int) {
                // Recolors the tab titles first, then swaps the bar: page 0 gets the theme
                // drawable and every other page gets the orange one.
                mIndicatorViewPagerAdapter.setTabSelectColor(currentItem)
                if (currentItem == 0) {
                    mTabIndicator!!.setScrollBar(DrawableBar(mActivity, ContextCompat.getDrawable(mActivity, R.drawable.icon_point_theme)) as ScrollBar)
                } else {
                    mTabIndicator!!.setScrollBar(DrawableBar(mActivity, ContextCompat.getDrawable(mActivity, R.drawable.icon_point_orange)) as ScrollBar)
                }
            }
        })
        result()
        // Only events with type 1 finish the screen; other types are ignored. The disposable goes
        // into mCompositeDisposable so onDestroy can stop delivery.
        val disposable: Disposable = RxBus1.get().toFlowable(PaySuccessEvent::class.java).subscribe(Consumer { paySuccessEvent ->
            if (paySuccessEvent.type == 1) {
                finish()
            }
        })
        mCompositeDisposable!!.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the bus subscription, so a destroyed screen no longer reacts to pay
        // events.
        mCompositeDisposable!!.clear()
    }

    fun findViewsById() {
        mTitleView = findViewById<View>(R.id.titleView) as TitleView
        mTabIndicator = findViewById<View>(R.id.tab_indicator) as FixedIndicatorView
        mContentViewpager = findViewById<View>(R.id.content_viewpager) as ViewPager
    }

    fun setOnClickListener() {}
    private fun result() {}
    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    /**
     * Read in onCreate before setContentView.
     */
    val rootLayoutId: Int
        get() = R.layout.activity_create_ring
}
