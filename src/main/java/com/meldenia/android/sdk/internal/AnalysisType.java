/*
 * Names each analytics event a game can report. The enum only declares constants, and the
 * analytics test matches some of them by name() against the Facebook app events it collects, so
 * renaming a constant changes the event name that reaches those app events.
 */
package com.meldenia.android.sdk.internal;

/**
 * The analytics events a game reports through AnalyticsManager.
 */
public enum AnalysisType {
	MELDENIA_TutorialStart,
	MELDENIA_TutorialComplete,
	MELDENIA_PlaceOrder,
	MELDENIA_CreateCharacter,
	MELDENIA_AccountCreation,
	MELDENIA_Purchase,
	MELDENIA_CDNStart,
	MELDENIA_CDNComplete,
	MELDENIA_LoadingCompleted,
	MELDENIA_SucceedinRegister,
	MELDENIA_SourceUpdateCompleted,
	MELDENIA_AssetsDownload,
	MELDENIA_Level5,
	MELDENIA_UID,
	MELDENIA_1st_nickname_change,
	MELDENIA_Complete_stage10,
	MELDENIA_Player_level2,
	MELDENIA_Player_level3,
	MELDENIA_Tutorial_steps,
	MELDENIA_Complete_stage2_8,
	MELDENIA_Complete_stage3_5,
	MELDENIA_Player_level15,
	MELDENIA_Player_level20,
	MELDENIA_Player_level30,
	MELDENIA_Player_level40,
	MELDENIA_First_Battlefield,
	MELDENIA_Auth_Google,
	MELDENIA_Auth_FB,
	MELDENIA_Auth_Guest
}
