/*
 * Shows a vehicle's GPS track. onCreate titles the screen with the plate from the intent, shows
 * progress and requests that plate's track. TrackHttp.onResult hides progress, parses the reply's
 * data array into lng, lat, speed triples and passes them to TrackView. TrackView fits the points
 * into its bounds with a latitude correction, colours each segment by speed and marks the start
 * and end.
 */
package com.solririx.msy.map.demo.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solririx.msy.Config;
import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;
import com.solririx.msy.Tool.HttpInterface_new;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆轨迹: 按车号(extra "licensn")向服务器取 GPS 轨迹, 按速度分色画成折线
 */
public class ColourfulPolylineActivity extends ParentActivity {
    private TrackView trackView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colourful_polyline_activity);
        String licensn = getIntent().getStringExtra("licensn");
        // A missing extra becomes empty, so neither the title nor the request field receives null.
        if (licensn == null) licensn = "";
        TextView close = (TextView) findViewById(R.id.close);
        close.setText("‹ 车辆轨迹 " + licensn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        trackView = (TrackView) findViewById(R.id.map);

        ShowProgress();
        HttpInterface_new http = new TrackHttp(this);
        http.setUrl(Config.SERVER_ADDRESS + "/gps/getTrack");
        http.add("licensn", licensn);
        http.startHttp();
    }

    private class TrackHttp extends HttpInterface_new {
        TrackHttp(Activity act) {
            super(act);
        }

        @Override
        public void onResult(String data, boolean isok) {
            DismissProgress();
            if (!isok) {
                Toast(getString(R.string.neterror));
                return;
            }
            // Starting empty means a parse failure and an empty data array end the same way: a
            // toast, and an empty track that draws nothing.
            double[][] points = new double[0][];
            try {
                JSONArray array = new JSONObject(data).getJSONArray("data");
                points = new double[array.length()][];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject point = array.getJSONObject(i);
                    // Each field is read as a string and parsed, so both JSON numbers and numeric
                    // strings work; anything else throws NumberFormatException, caught below.
                    points[i] = new double[]{Double.parseDouble(point.getString("lng")),
                            Double.parseDouble(point.getString("lat")), Double.parseDouble(point.getString("speed"))};
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                // One bad point discards the whole track instead of drawing part of it.
                points = new double[0][];
            }
            if (points.length == 0) {
                Toast("没有该车辆的轨迹数据");
            }
            trackView.setTrack(points);
        }
    }

    /**
     * 代替地图 SDK 的轨迹图层: 把经纬度点缩放到视图里, 每段按速度着色(绿 <30, 橙 <60, 红 ≥60 km/h)
     */
    public static class TrackView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private double[][] points = new double[0][];//{lng, lat, speed}

        public TrackView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStrokeWidth(8);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        public void setTrack(double[][] points) {
            this.points = points;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A single point skips the segment loop and puts both circles at the view centre,
            // since its zero span leaves every offset at 0.
            if (points.length == 0) return;
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (double[] p : points) {
                minX = Math.min(minX, p[0]);
                maxX = Math.max(maxX, p[0]);
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
            }
            // Longitude degrees shrink with the cosine of latitude: at 60° x offsets are halved,
            // so shapes keep their ground proportions.
            double xScale = Math.cos(Math.toRadians((minY + maxY) / 2));//经度一度在这个纬度上的长度
            float pad = 40;
            // One scale for both axes is the tighter of the two fits; the 1e-6 floor avoids
            // dividing by zero for a track with no width or height. Example: 720×1280 view, x span
            // 0.01, y span 0.02 gives min(640/0.01, 1200/0.02) = 60000 px per degree.
            double scale = Math.min((getWidth() - 2 * pad) / Math.max((maxX - minX) * xScale, 1e-6),
                    (getHeight() - 2 * pad) / Math.max(maxY - minY, 1e-6));
            float[] xs = new float[points.length], ys = new float[points.length];
            for (int i = 0; i < points.length; i++) {
                xs[i] = (float) (getWidth() / 2 + ((points[i][0] - (minX + maxX) / 2) * xScale) * scale);
                // Screen y grows downward, so latitude is subtracted to put north at the top.
                ys[i] = (float) (getHeight() / 2 - (points[i][1] - (minY + maxY) / 2) * scale);
            }
            for (int i = 1; i < points.length; i++) {
                // A segment takes the mean of its endpoint speeds: 20 and 50 average 35, which
                // draws orange.
                paint.setColor(speedColor((points[i - 1][2] + points[i][2]) / 2));
                canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
            }
            paint.setColor(Color.BLUE);
            // Circles come after the lines so they sit on top; the end dot is drawn last and
            // covers the start if they coincide.
            canvas.drawCircle(xs[0], ys[0], 12, paint);//起点
            paint.setColor(Color.BLACK);
            canvas.drawCircle(xs[points.length - 1], ys[points.length - 1], 12, paint);//终点
        }

        private static int speedColor(double speed) {
            return speed < 30 ? Color.rgb(0x2E, 0x7D, 0x32) : speed < 60 ? Color.rgb(0xEF, 0x6C, 0x00) : Color.rgb(0xC6, 0x28, 0x28);
        }
    }
}
