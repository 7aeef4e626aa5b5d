/*
 * Builds the mirror image of the other popup: the same rounded, translucent strip, but the entity
 * columns come first in reverse array order. The ball icon is added last at the right end, so
 * entity 0 sits next to the icon. For entities A, B, C, the children are C, B, A, icon. Each
 * column registers its dot in FloatBallManager's right list and map. Because the dots are appended
 * from the last entity backwards, the manager reverses that list after construction to line up
 * indexes with entities.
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
 class FloatBallPopupViewRight extends LinearLayout{
    /**
     * Id given to the trailing icon view.
     */
    public static final int FLOAT_RIGHT_ICON_ID =10087;

    private ImageView mFloatRightIcon;
    private FloatBallEntity [] mEntities;

    public FloatBallPopupViewRight(Context context, FloatBallEntity  ... entities) {
        super(context);
        mEntities=entities;
        initView();
    }

    @SuppressLint("NewApi")
    private void initView(){
        LinearLayout.LayoutParams rll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) Utils.dpToPx(getContext(), 40f));
        rll.gravity = Gravity.CENTER;
        this.setLayoutParams(rll);
        this.setOrientation(HORIZONTAL);

        float[] outerRadii = new float[8];
        // Eight 25dp values: an x and a y radius for each of the four corners.
        float cornerRadius =Utils.dpToPx(getContext(),25f);

        for (int i = 0; i < 8; i++) {
            outerRadii[i] = cornerRadius;
        }
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(Color.parseColor("#A0000000"));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        this.setBackground(shapeDrawable);
        // One decoded tip bitmap is shared by every dot in this strip.
        byte[] decode = Base64.decode(IPictureDatas2.tipsData,0,IPictureDatas2.tipsData.length,Base64.DEFAULT);
       final Bitmap bitTips=BitmapFactory.decodeByteArray(decode,0,decode.length);

        // Walking from the last index down to 0 is what places entity 0 nearest the icon, which is
        // appended after the loop.
        for (int i = mEntities.length-1; i >=0; i--) {
            LinearLayout lv = new LinearLayout(getContext());
            LinearLayout.LayoutParams tll = new LinearLayout.LayoutParams((int) Utils.dpToPx(getContext(), 40f), (int) Utils.dpToPx(getContext(), 40f));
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

            // The first matching state set wins, so pressed-and-enabled must come before
            // enabled-only. The empty set covers a disabled view.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled},new BitmapDrawable(mEntities[i].downMenuBitmap));
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled},new BitmapDrawable(mEntities[i].normalMenuBitmap));
            stateListDrawable.addState(new int[]{},new BitmapDrawable(mEntities[i].normalMenuBitmap));
            imgIcon.setBackground(stateListDrawable);

            final ImageView dotRight = new ImageView(getContext());
            FrameLayout.LayoutParams rlpD_right = new FrameLayout.LayoutParams((int) Utils.dpToPx(getContext(), 20.0f), (int) Utils.dpToPx(getContext(), 20.0f), Gravity.RIGHT | Gravity.TOP);
            dotRight.setLayoutParams(rlpD_right);
            dotRight.setVisibility(View.INVISIBLE);
            dotRight.setImageBitmap(bitTips);

            frameLayout.addView(dotRight);
            lv.addView(frameLayout);

            // Dots are appended last entity first: with three entities, the list reads entity 2,
            // 1, 0 until FloatBallManager reverses it.
            FloatBallManager.dotRightLists.add(dotRight);

            FloatBallManager.dotRightMap.put(mEntities[i],dotRight);



            TextView tv_title = new TextView(getContext());
            LinearLayout.LayoutParams ftvll = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            ftvll.gravity=Gravity.CENTER_HORIZONTAL;
            ftvll.bottomMargin=(int) Utils.dpToPx(getContext(), 2f);
            tv_title.setLayoutParams(ftvll);
            tv_title.setText(mEntities[i].menuName);
            tv_title.setTextSize(10f);
            tv_title.setTextColor(Color.WHITE);


            lv.addView(tv_title);
            // The anonymous listener cannot capture the changing loop index, so each pass copies
            // its entity into a final local.
            final FloatBallEntity entity =mEntities[i];
            lv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs first. setDotNoVis then clears this entity's dots in both
                    // popups and the ball's tip.
                    entity.getListener().onClick(view);
                    FloatBallManager.setDotNoVis(entity);
                    dotRight.setVisibility(View.INVISIBLE);
                }
            });
            this.addView(lv);
        }
        //ImageView
        mFloatRightIcon = new ImageView(getContext());
        mFloatRightIcon.setId(FLOAT_RIGHT_ICON_ID);
        LayoutParams dll = new LayoutParams((int) Utils.dpToPx(getContext(), 40f), (int) Utils.dpToPx(getContext(), 40f));
        dll.gravity=Gravity.CENTER;
        mFloatRightIcon.setLayoutParams(dll);

        // At least one entity is required, because the icon comes from the first.
        mFloatRightIcon.setImageBitmap(mEntities[0].getFloatBallIcon());
        mFloatRightIcon.setVisibility(VISIBLE);
        this.addView(mFloatRightIcon);
    }


    public ImageView getFloatRightIcon() {
        return mFloatRightIcon;
    }
}
