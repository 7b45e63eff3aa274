// Stand-in for the AMap search SDK (not available here): input tips from the stand-in place list (name or address containing the text), answered on the main thread with code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<Tip>();
        for (StandInPlaces.Place p : StandInPlaces.search(query.getKeyword(), query.getCity(), query.getCityLimit())) {
            tips.add(new Tip(p.name, p.address, new LatLonPoint(p.lat, p.lon)));
        }
        final InputtipsListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onGetInputtips(tips, 1000);
            }
        });
    }
}
