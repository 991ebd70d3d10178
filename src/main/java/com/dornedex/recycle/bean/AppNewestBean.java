/*
 * One-field holder whose isEvaluate value is kept as a String.
 */
package com.dornedex.recycle.bean;

public class AppNewestBean {

	private String isEvaluate;
	
	public String getIsEvaluate() {
        return isEvaluate;
    }

	public void setIsEvaluate(String isEvaluate) {
        this.isEvaluate = isEvaluate;
    }
}
