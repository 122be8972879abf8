/*
 * Fans out each tick of the TimerTools timer to registered TimerAbstract objects through static
 * state. init must run first, because registration does nothing while the lists are null. Objects
 * in mList are skipped while paused. Objects in mNoPauseList are ticked regardless. Copy-on-write
 * lists let a callback register or unregister during a tick without breaking the loop.
 */
package com.evreNix;

import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.tools.TimerTools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimerManager {
	private static List<TimerAbstract> mList;
	private static List<TimerAbstract> mNoPauseList;
	private static boolean paused = false;
	public TimerManager() {
		super();
	}
	public static void init(){
		// Fresh lists drop any earlier registrations.
		mList = new CopyOnWriteArrayList<TimerAbstract>();
		mNoPauseList = new CopyOnWriteArrayList<TimerAbstract>();
		TimerTools.startTimer(new OnCallBackListener() {
			@Override
			public void onCallBack(String where) {
				timerRun();
			}
		});
	}
	public static void pause(){
		paused = true;
	}
	public static void resume(){
		paused = false;
	}
	/**
	 * Lists are cleared but stay non-null, so later registrations are still accepted.
	 */
	public static void destory(){
		TimerTools.cancelTimer();
		if(mList!=null){
			mList.clear();
		}
		if(mNoPauseList!=null){
			mNoPauseList.clear();
		}
	}
	public static void unRegisterTimer(TimerAbstract who) {
		if(who==null){
			return;
		}
		try{
			if(mList !=null&& mList.contains(who))
				mList.remove(who);
			if(mNoPauseList !=null && mNoPauseList.contains(who))
				mNoPauseList.remove(who);
		}catch(Exception e){}
	}
	
	public static void registerTimer(TimerAbstract who) {
		if(mList!=null && who!=null && !mList.contains(who))
			mList.add(who);
	}
	public static void registerTimerWithNoPause(TimerAbstract who) {
		if(mNoPauseList!=null && who!=null && !mNoPauseList.contains(who))
			mNoPauseList.add(who);
	}
	
	/**
	 * No-pause callbacks run first. One catch wraps both loops, so an exception from any callback
	 * skips every remaining callback for that tick.
	 */
	static void timerRun(){
		try{
			if(mNoPauseList!=null){
				for(TimerAbstract ta : mNoPauseList){
					ta.onUpdateTimer();
				}
			}
			if(mList!=null && !paused){
				for(TimerAbstract ta : mList){
					ta.onUpdateTimer();
				}
			}
		}catch(Exception e){}
	}
}
