/*
 * Stand-in for Google+ sign-in: a person's profile.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
	String getId();

	String getDisplayName();
}
