package com.lorsalin.takingtaxi.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.lorsalin.takingtaxi.MyApplication;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.fragment.MineFragment;
import com.lorsalin.takingtaxi.fragment.NewZutuanFragment;
import com.lorsalin.takingtaxi.fragment.TongluFragment;
import com.lorsalin.takingtaxi.greendao.MessageDBDao;
import com.lorsalin.takingtaxi.map.CPMapClient;
import com.lorsalin.takingtaxi.socket.MinaSocketManager;
import com.lorsalin.takingtaxi.utils.Constants;
import com.lorsalin.takingtaxi.utils.LocationUtils;
import com.lorsalin.takingtaxi.utils.RxBus;
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils;
import com.lorsalin.takingtaxi.utils.ThreadManager;
import com.lorsalin.takingtaxi.view.indicator.FixedIndicatorView;
import com.lorsalin.takingtaxi.view.indicator.IndicatorViewPager;
import com.lorsalin.takingtaxi.view.indicator.IndicatorViewPagerAdapter;
import com.lorsalin.takingtaxi.vo.SingleVoiceMsg;
import com.lorsalin.takingtaxi.vo.TeamInfo;
import com.showame.setting.utils.SharedPreferencesHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Ref;

/**
 * The main screen: owns the socket to the backend, hosts the tabs (team up, same-way circles, me),
 * keeps the local message store and handles the pushes that land in it.
 */
public class MainActivity2 extends AppCompatActivity {
    public static MainActivity2 instance;
    public static final Companion Companion = new Companion();

    public MinaSocketManager socketManager;
    /** The socket host that /route answered. */
    public String IP = Constants.INSTANCE.getHOST();
    public String mCity;
    public String mPoiName = "";
    public LatLng startPoint;
    public int userId;
    public MessageDBDao messageDBDao;
    public SingleVoiceMsg voiceMsg;
    public Handler mHandler;

    private IndicatorViewPagerAdapter tabAdapter;
    /** Bus code to subscription, dropped in onDestroy. */
    private final Map<Integer, Observable<Object>> subscriptions = new LinkedHashMap<>();

    public static MainActivity2 getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main2);
        messageDBDao = MyApplication.daoSession.getMessageDBDao();
        mHandler = new MainHandler(this);

        subscribe(1302, new UpdateResultConsumer(this));
        subscribe(1006, new AutoLoginResultConsumer(this));
        subscribe(1034, new ContentVoConsumer(this));
        subscribe(3001, new SingleTextMsgConsumer(this));
        subscribe(3002, new AudioMsgConsumer(this));
        subscribe(3003, new SingleTextMsgTypedConsumer(this));
        subscribe(3008, new SameWayConsumer(this));
        subscribe(3009, new InviteConsumer(this));
        subscribe(3010, new InviteGroupConsumer(this));
        subscribe(3012, new JoinRequestConsumer(this));
        subscribe(3013, new AcceptFriendConsumer(this));
        subscribe(3014, new ClearMessagesConsumer(this));

        final Fragment[] pages = {new NewZutuanFragment(), new TongluFragment(), new MineFragment()};
        ViewPager viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        viewPager.setOffscreenPageLimit(pages.length);
        FixedIndicatorView indicator = (FixedIndicatorView) findViewById(R.id.main_indicator);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        tabAdapter = new IndicatorViewPagerAdapter(this, new String[]{"组团", "同路", "我的"}, getSupportFragmentManager()) {
            @Override
            public Fragment getFragmentForPage(int position) {
                return pages[position];
            }
        };
        indicatorViewPager.setAdapter(tabAdapter);

        locate();
        Dbdata();
    }

    private void subscribe(int code, Consumer<Object> consumer) {
        Observable<Object> observable = RxBus.getInstance().register(code);
        observable.subscribe(consumer);
        subscriptions.put(code, observable);
    }

    /** Locates once, then asks /route for the socket host and connects. */
    private void locate() {
        final CPMapClient client = new CPMapClient(this);
        client.setInterval(0);
        client.start(new CPMapClient.OnRequestLocation() {
            @Override
            public void onLocationSuccess(AMapLocation location) {
                client.stop();
                mCity = location.getCity();
                SharedPreferencesUtils.setParam(MainActivity2.this, "city", mCity);
                mPoiName = location.getPoiName();
                startPoint = new LatLng(location.getLatitude(), location.getLongitude());
                route(location);
            }

            @Override
            public void onLocationFailure(String errorInfo) {
                client.stop();
                getNetworkLocation();
            }
        });
    }

    private void route(Location location) {
        Ref.ObjectRef<String> city = new Ref.ObjectRef<>();
        city.element = mCity;
        ThreadManager.getPoolProxy().execute(new GetCityInfoRunnable(this, location, city));
    }

    /** Routes and connects again from the network position (after a logout or a network change). */
    public void getNetworkLocation() {
        Location location = LocationUtils.getNetWorkLocation(this);
        if (location != null) {
            route(location);
        } else if (startPoint != null) {
            Location last = new Location("last");
            last.setLatitude(startPoint.latitude);
            last.setLongitude(startPoint.longitude);
            route(last);
        } else {
            locate();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getSerializableExtra("tour") != null) {
            toTeam();
        }
    }

    /** Opens the room of the team the user is in, if any. */
    public void toTeam() {
        TeamInfo tour = (TeamInfo) getIntent().getSerializableExtra("tour");
        String tourId = SharedPreferencesHelper.Companion.getString(this, "tourId", "");
        if (!TextUtils.isEmpty(tourId)) {
            Intent intent = new Intent(this, NewTeamChatActivity.class);
            if (tour != null) {
                intent.putExtra("tourType", tour.getTourType());
            }
            startActivity(intent);
        }
    }

    /** Shows on the circles tab whether unread messages wait in the local store. */
    public void Dbdata() {
        long unread = messageDBDao.queryBuilder().where(MessageDBDao.Properties.ReadStatus.eq(0)).count();
        tabAdapter.showRedPoint(1, unread > 0);
    }

    public MinaSocketManager getSocketManager() {
        return socketManager;
    }

    public String getIP() {
        return IP;
    }

    public String getMCity() {
        return mCity;
    }

    public String getMPoiName() {
        return mPoiName;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public void setVoiceMsg(SingleVoiceMsg voiceMsg) {
        this.voiceMsg = voiceMsg;
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Map.Entry<Integer, Observable<Object>> entry : subscriptions.entrySet()) {
            RxBus.getInstance().unRegister(entry.getKey(), entry.getValue());
        }
        if (instance == this) {
            instance = null;
        }
    }

    public static final class Companion {
        public MainActivity2 getInstance() {
            return instance;
        }
    }
}
