// Stand-in for the legacy AdMob SDK's ad request (ads not rebuilt): holds the targeting gender only.
package com.google.ads;

public class AdRequest {

	public enum Gender {
		MALE, FEMALE
	}

	// Only a parameter type for the app; no request ever fails with a code here.
	public enum ErrorCode {
	}

	private Gender gender;

	public AdRequest() {
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}
}
