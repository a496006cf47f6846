/*
 * Abstract task: callers set a step label and untyped params, then a subclass's run() does the
 * work.
 */
package com.dh.platform.channel.google;

public abstract class GPTaskRunnable {

	public String step ;
	
	public Object params ;
	
	public void setStep(String step) {
		this.step = step;
	}
	
	public void setParams(Object params){
		this.params = params ;
	}
	public abstract void run();
	
}
