/*
 * Login screen contract: exposes the entered credentials, toggles a loading indicator, navigates
 * to follow-up screens and shows errors.
 */
package com.lorrato.guide.view;

public interface IUserLoginView {
	
	public String getUserName();
	
	public String getPassword();
	
	
	public void showLoading();
	
	public void dismissLoading();
	
	
	public void goMainActivity();
	
	public void goVeriyActivity();
	
	public void goVeriyFailedActivity();
	
	public void goWrittenExam();
	
	
	public void showLoginError(String error);

}
