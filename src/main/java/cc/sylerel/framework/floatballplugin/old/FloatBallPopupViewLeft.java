/*
 * Builds a popup menu strip: a rounded, translucent horizontal bar with the ball icon at its left
 * end, followed by one column per entity in array order. Each column shows a press-sensitive icon,
 * a hidden tip dot and a title. It registers its dot in FloatBallManager's left list and map, so
 * the manager can show the dot by index or hide it by entity. Clicking a column runs the entity's
 * listener, then clears that entity's dots and the ball's tip. For entities A, B, C, the children
 * are icon, A, B, C.
 */
package cc.sylerel.framework.floatballplugin.old;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.sylerel.framework.floatballplugin.old.datas.IPictureDatas2;

@SuppressLint("ViewConstructor")
 class FloatBallPopupViewLeft extends LinearLayout {
    /**
     * Id given to the leading icon view.
     */
    public static final int FLOAT_LEFT_ICON_ID =10086;
    public static final int FLOAT_RIGHT_ICON_ID =10087;

    //left Popup ImageView
    private ImageView mFloatLeftIcon;
    private FloatBallEntity[] mEntities;
    public FloatBallPopupViewLeft(Context context, FloatBallEntity ... entities) {
        super(context);
        this.mEntities = entities;
        initView();
    }

    @SuppressLint("NewApi")
    private void initView(){
        LinearLayout.LayoutParams rll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) Utils.dpToPx(getContext(), 40f));
        rll.gravity = Gravity.CENTER;
        this.setLayoutParams(rll);
        this.setOrientation(HORIZONTAL);
        // RoundRectShape takes an x and a y radius for each of the four corners, so all eight
        // values are set to 25dp to round every corner equally. The fill color has alpha A0 over
        // black, which makes the strip translucent.
        float[] outerRadii = new float[8];
        float cornerRadius =Utils.dpToPx(getContext(),25f);
        for (int i = 0; i < 8; i++) {
            outerRadii[i] = cornerRadius;
        }
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(Color.parseColor("#A0000000"));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        this.setBackground(shapeDrawable);

        mFloatLeftIcon = new ImageView(getContext());
        mFloatLeftIcon.setId(FLOAT_LEFT_ICON_ID);
        LayoutParams dll = new LayoutParams((int) Utils.dpToPx(getContext(), 40f), (int) Utils.dpToPx(getContext(), 40f));
        dll.gravity=Gravity.CENTER;
        mFloatLeftIcon.setLayoutParams(dll);

        // Only the first entity's icon is used here, so entities must hold at least one element.
        mFloatLeftIcon.setImageBitmap(mEntities[0].floatBallIcon);
        this.addView(mFloatLeftIcon);


        // The tip image is decoded once, and that one bitmap is shared by every column's dot.
        byte[] decode = Base64.decode(IPictureDatas2.tipsData,0,IPictureDatas2.tipsData.length,Base64.DEFAULT);
        final Bitmap bitTips=BitmapFactory.decodeByteArray(decode,0,decode.length);

        // Each column is 40dp square. It holds a 40x25dp frame, with a 20dp icon centered 3dp
        // below its top and a 20dp dot in its top-right corner. Below the frame sits a white title
        // at 10sp with a 2dp bottom margin.
        for (final FloatBallEntity entity:mEntities) {
            LinearLayout lv = new LinearLayout(getContext());
            LinearLayout.LayoutParams tll = new LayoutParams((int) Utils.dpToPx(getContext(), 40f), (int) Utils.dpToPx(getContext(), 40f));
            lv.setLayoutParams(tll);
            lv.setOrientation(LinearLayout.VERTICAL);
            FrameLayout frameLayout = new FrameLayout(getContext());
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int) Utils.dpToPx(getContext(), 40f), (int) Utils.dpToPx(getContext(), 25f));
            frameLayout.setLayoutParams(fl);


            ImageView imgIcon = new ImageView(getContext());
            FrameLayout.LayoutParams frll = new FrameLayout.LayoutParams((int) Utils.dpToPx(getContext(), 20f), (int) Utils.dpToPx(getContext(), 20f), Gravity.CENTER_HORIZONTAL);
            frll.topMargin=(int) Utils.dpToPx(getContext(), 3f);
            imgIcon.setLayoutParams(frll);
            frameLayout.addView(imgIcon);

            StateListDrawable stateListDrawable = new StateListDrawable();

            // A StateListDrawable uses the first state set that matches. The pressed entry must
            // therefore come before the plain enabled one, or the pressed image never shows. The
            // empty set is the fallback for a disabled view.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled},new BitmapDrawable(entity.downMenuBitmap));
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled},new BitmapDrawable(entity.normalMenuBitmap));
            stateListDrawable.addState(new int[]{},new BitmapDrawable(entity.normalMenuBitmap));
            imgIcon.setBackground(stateListDrawable);


            final ImageView dot = new ImageView(getContext());
            FrameLayout.LayoutParams rlpD_left = new FrameLayout.LayoutParams((int) Utils.dpToPx(getContext(), 20.0f), (int) Utils.dpToPx(getContext(), 20.0f), Gravity.RIGHT | Gravity.TOP);
            dot.setLayoutParams(rlpD_left);
            dot.setVisibility(View.INVISIBLE);
            dot.setImageBitmap(bitTips);

            frameLayout.addView(dot);
            lv.addView(frameLayout);

            // Dots are appended in entity order, so index i here is entity i's dot only if the
            // list started empty.
            FloatBallManager.dotLeftLists.add(dot);

            // If the same entity appears twice, the later put replaces the earlier dot in the map.
            FloatBallManager.dotLeftMap.put(entity,dot);

            TextView tv_title = new TextView(getContext());
            LinearLayout.LayoutParams ftvll = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            ftvll.gravity=Gravity.CENTER_HORIZONTAL;
            ftvll.bottomMargin=(int) Utils.dpToPx(getContext(), 2f);
            tv_title.setLayoutParams(ftvll);
            tv_title.setText(entity.menuName);
            tv_title.setTextSize(10f);
            tv_title.setTextColor(Color.WHITE);


            lv.addView(tv_title);
            lv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The entity's listener runs first. setDotNoVis then also hides this entity's
                    // dot in the other popup, along with the ball's tip.
                    entity.getListener().onClick(view);
                    FloatBallManager.setDotNoVis(entity);
                    dot.setVisibility(View.INVISIBLE);
                }
            });
            this.addView(lv);
        }




    }

    public ImageView getFloatLeftIcon() {
        return mFloatLeftIcon;
    }

}
