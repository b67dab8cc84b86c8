/*
 * Loads a rewarded-video ad through the ad SDK, holds it in static state, and plays it on demand,
 * reporting each outcome to one static listener and to a "callback_status" preference. setReward
 * builds an AdSlot from the stored "reward_codeid" and asks the SDK to load; the load callback
 * keeps the ad and attaches the interaction listeners. startReward resets the status to 0, then
 * either shows the held ad and starts loading the next one, or starts a load and reports 4 at
 * once. Outcome codes are 1 for complete, 2 for skipped, 4 for error or no ad, and 5 for closed,
 * which goes only to the listener and is not stored.
 */
package cn.calnolor.move.tool.csj;

import android.app.Activity;

import cn.calnolor.move.app.MyApp;
import cn.calnolor.move.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardTool {
    /**
     * Holds at most one loaded ad; onRewardVideoAdLoad sets it and startReward clears it once
     * shown.
     */
    private static  TTRewardVideoAd mttRewardVideoAd;
    /**
     * Set false when an ad loads and true when either cache callback arrives.
     */
    private static  boolean mIsLoaded;
    private static  RewardAdvancedInfo mRewardAdvancedInfo;

    public interface OnListener{
        void onClick(int status);
    }
    /**
     * A later setOnListener replaces the earlier listener; while it is null, outcomes are only
     * written to preferences.
     */
    public static  OnListener mListener;
    public static void setOnListener(OnListener onListener){
       mListener = onListener;
    }
    /**
     * The code id is read with "key_csj" and an empty default, and the ad native is created from
     * the application context rather than an activity.
     */
    public static  void setReward(){
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(MyApp.Companion.getInstance());
        TTAdNative mTTAdNative = ttAdManager.createAdNative(MyApp.Companion.getInstance());
        AdSlot adSlot = new AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD)
                .setCodeId(SPUtils.Companion.getData("reward_codeid","", "key_csj"))//广告位id
                .build();
        //加载广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors are only logged and the listener is not called; a later startReward
                // that finds no ad is what reports 4.
                SPUtils.Companion.logE(message,"12345");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                SPUtils.Companion.logE("Callback --> onRewardVideoAdLoad","12345");
                // Reset here so the flag stays false until the SDK reports this ad as cached.
                mIsLoaded = false;
                mttRewardVideoAd = ad;
                mRewardAdvancedInfo = new RewardAdvancedInfo();
                // Listener for the first play of the ad; only this one writes outcomes and
                // notifies mListener.
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener(){
                    @Override
                    public void onAdShow() {
                        SPUtils.Companion.logE("Callback --> rewardVideoAd show","12345");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SPUtils.Companion.logE("rewardVideoAd bar click","12345");
                    }

                    @Override
                    public void onAdClose() {
                        SPUtils.Companion.logE("rewardVideoAd close","12345");
                        // Close reports 5 without storing it, so callback_status keeps what the
                        // play ended with, or the 0 written by startReward.
                        if(mListener != null){
                            mListener.onClick(5);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("rewardVideoAd complete","12345");
                        // The code is stored before the listener runs, so a listener that reads
                        // callback_status already sees 1.
                        setSp(1);
                        if(mListener != null){
                            mListener.onClick(1);
                        }
                    }

                    @Override
                    public void onVideoError() {
                        SPUtils.Companion.logE("rewardVideoAd error","12345");
                        setSp(4);
                        if(mListener != null){
                            mListener.onClick(4);
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onSkippedVideo() {
                        SPUtils.Companion.logE("rewardVideoAd has 跳过","12345");
                        setSp(2);
                        if(mListener != null){
                            mListener.onClick(2);
                        }
                    }
                });
                // Replays of the same ad only log, so they change neither callback_status nor the
                // listener.
                mttRewardVideoAd.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        SPUtils.Companion.logE("rewardVideoAd  显示","12345");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SPUtils.Companion.logE("rewardVideoAd  click","12345");
                    }

                    @Override
                    public void onAdClose() {
                        SPUtils.Companion.logE("rewardVideoAd  close","12345");
                    }

                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("rewardVideoAd  complete","12345");
                    }

                    @Override
                    public void onVideoError() {
                        SPUtils.Companion.logE("rewardVideoAd  error","12345");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        SPUtils.Companion.logE("rewardVideoAd  error","12345");
                    }

                    @Override
                    public void onSkippedVideo() {
                        SPUtils.Companion.logE("rewardVideoAd  onSkippedVideo","12345");
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                // The two cache overloads both mark the ad as loaded.
                mIsLoaded = true;
                SPUtils.Companion.logE("Callback --> onRewardVideoCached","12345");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd rewardVideoAd) {
                mIsLoaded = true;
                SPUtils.Companion.logE("Callback --> onRewardVideoCached","12345");
            }
        });
    }
    private static void setSp(int type){
        // The package name goes as SPUtils' third argument here, whereas code ids are read with
        // "key_csj".
        SPUtils.Companion.putData("callback_status",type, MyApp.Companion.getInstance().getPackageName());
    }
    public static void startReward(Activity activity){
        // Writing 0 first makes 0 mean a play has started with no outcome yet.
        SPUtils.Companion.putData("callback_status",0, MyApp.Companion.getInstance().getPackageName());
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Clearing the field keeps the next call from showing the same ad again; setReward
            // then preloads a new one.
            mttRewardVideoAd = null;//然后需要再次loadAd和showAd
            setReward();
        } else {
            SPUtils.Companion.logE("请先加载广告","12345");
            // With no ad held, a load is started so a later call may find one, and the caller gets
            // 4 right away.
            setReward();
            if(mListener != null){
                mListener.onClick(4);
            }
        }
    }
}
