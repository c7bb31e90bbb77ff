/*
 * Stand-in for Google+ sign-in: the profile of the signed-in device account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import standin.PlayServices;

public class Plus {
	public static final Api API = new Api("Plus.API");

	public static class Account {
		public void clearDefaultAccount(GoogleApiClient client) {
			// Signs the device account out for every client, not only this app's default account.
			PlayServices.signOut();
		}
	}

	public static class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? PlayServices.account() : null;
		}
	}

	public static final Account AccountApi = new Account();
	public static final People PeopleApi = new People();
}
