package com.evsara.snsutils;

/**
 * Syncs the game data of a player signed in with Facebook to the game server
 * (SNSServerHelper.updateSaveDataToFacebookServer): the same upload as SNSSaveGameRequest.
 */
public class SNSSynchGameDataFBRequest extends SNSSaveGameRequest {
}
