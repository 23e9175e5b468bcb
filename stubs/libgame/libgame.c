/*
 * Stand-in for the game's native library libgame.so (the cocos2d-x game itself is not part of
 * this project). It implements every native method that the Java side declares, keeps the game
 * state that the Java side reads back, and logs each call it receives with its arguments through
 * android.util.Log (tag "libgame"), so that a run shows what the app handed to the game.
 *
 * The saved state is a small key/value store: setGameData loads a JSON object into it and
 * getGameData writes it out again, counting each export in "cnt".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define GAME(name) Java_com_evsara_apphelper_SNSGameHelper_##name

/* ---------------------------------------------------------------- key/value store */

static char **keys, **values;
static int count;

static const char *get_value(const char *key)
{
	for (int i = 0; i < count; i++)
		if (strcmp(keys[i], key) == 0)
			return values[i];
	return "";
}

static void set_value(const char *key, const char *value)
{
	for (int i = 0; i < count; i++)
		if (strcmp(keys[i], key) == 0) {
			free(values[i]);
			values[i] = strdup(value);
			return;
		}
	keys = realloc(keys, (count + 1) * sizeof *keys);
	values = realloc(values, (count + 1) * sizeof *values);
	keys[count] = strdup(key);
	values[count++] = strdup(value);
}

static jint get_int(const char *key)
{
	return atoi(get_value(key));
}

static void set_int(const char *key, jint value)
{
	char text[16];
	snprintf(text, sizeof text, "%d", value);
	set_value(key, text);
}

static int is_integer(const char *text)
{
	char *end;
	if (*text == '\0')
		return 0;
	strtoll(text, &end, 10);
	return *end == '\0';
}

/* A new game: first level, no user yet, and a serial number of its own for the save file. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	char serial[32];
	srand(time(NULL));
	snprintf(serial, sizeof serial, "%lx%04x", (long)time(NULL), rand() & 0xffff);
	set_value("cnt", "0");
	set_value("level", "1");
	set_value("worldIndex", "0");
	set_value("saveId", "0");
	set_value("serialNumber", serial);
	set_value("uid", "");
	set_value("userName", "");
	set_value("userIcon", "0");
	return JNI_VERSION_1_6;
}

/* ---------------------------------------------------------------- JNI helpers */

static jstring new_string(JNIEnv *env, const char *text)
{
	return (*env)->NewStringUTF(env, text);
}

/* Logs "name(arg, ...)"; types holds one letter per argument: S String, I int, Z boolean, J long,
 * D double, L other object. */
static void log_call(JNIEnv *env, const char *name, const char *types, ...)
{
	size_t size = strlen(name) + 3;
	char *msg = malloc(size);
	va_list args;

	snprintf(msg, size, "%s(", name);
	va_start(args, types);
	for (const char *t = types; *t; t++) {
		char text[64];
		const char *chars = NULL;
		jstring s = NULL;
		switch (*t) {
		case 'S':
			s = va_arg(args, jstring);
			if (s)
				chars = (*env)->GetStringUTFChars(env, s, NULL);
			else
				snprintf(text, sizeof text, "null");
			break;
		case 'I': snprintf(text, sizeof text, "%d", va_arg(args, jint)); break;
		case 'Z': snprintf(text, sizeof text, "%s", va_arg(args, int) ? "true" : "false"); break;
		case 'J': snprintf(text, sizeof text, "%lld", (long long)va_arg(args, jlong)); break;
		case 'D': snprintf(text, sizeof text, "%g", va_arg(args, jdouble)); break;
		default: snprintf(text, sizeof text, "%s", va_arg(args, jobject) ? "object" : "null"); break;
		}
		size += (chars ? strlen(chars) + 2 : strlen(text)) + 2;
		msg = realloc(msg, size);
		if (t != types)
			strcat(msg, ", ");
		if (chars) {
			strcat(msg, "\"");
			strcat(msg, chars);
			strcat(msg, "\"");
			(*env)->ReleaseStringUTFChars(env, s, chars);
		} else
			strcat(msg, text);
	}
	va_end(args);
	strcat(msg, ")");

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = new_string(env, "libgame"), text = new_string(env, msg);
	(*env)->CallStaticIntMethod(env, log, info, tag, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, log);
	free(msg);
}

/* Reads a JSON object (org.json) into the store; false when data is null or not a JSON object. */
static jboolean load_state(JNIEnv *env, jstring data)
{
	if (data == NULL)
		return JNI_FALSE;
	jclass cls = (*env)->FindClass(env, "org/json/JSONObject");
	jobject json = (*env)->NewObject(env, cls,
			(*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V"), data);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return JNI_FALSE;
	}
	jobject names = (*env)->CallObjectMethod(env, json,
			(*env)->GetMethodID(env, cls, "names", "()Lorg/json/JSONArray;"));
	if (names == NULL)
		return JNI_TRUE;
	jclass array = (*env)->GetObjectClass(env, names);
	jmethodID optKey = (*env)->GetMethodID(env, array, "optString", "(I)Ljava/lang/String;");
	jmethodID optValue = (*env)->GetMethodID(env, cls, "optString", "(Ljava/lang/String;)Ljava/lang/String;");
	jint length = (*env)->CallIntMethod(env, names, (*env)->GetMethodID(env, array, "length", "()I"));
	for (jint i = 0; i < length; i++) {
		jstring key = (*env)->CallObjectMethod(env, names, optKey, i);
		jstring value = (*env)->CallObjectMethod(env, json, optValue, key);
		const char *k = (*env)->GetStringUTFChars(env, key, NULL);
		const char *v = (*env)->GetStringUTFChars(env, value, NULL);
		set_value(k, v);
		(*env)->ReleaseStringUTFChars(env, key, k);
		(*env)->ReleaseStringUTFChars(env, value, v);
		(*env)->DeleteLocalRef(env, key);
		(*env)->DeleteLocalRef(env, value);
	}
	return JNI_TRUE;
}

/* Writes the store as a JSON object (org.json); whole numbers stay numbers. */
static jstring save_state(JNIEnv *env)
{
	jclass cls = (*env)->FindClass(env, "org/json/JSONObject");
	jobject json = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
	jmethodID putLong = (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/String;J)Lorg/json/JSONObject;");
	jmethodID putObject = (*env)->GetMethodID(env, cls, "put", "(Ljava/lang/String;Ljava/lang/Object;)Lorg/json/JSONObject;");
	for (int i = 0; i < count; i++) {
		jstring key = new_string(env, keys[i]);
		if (is_integer(values[i]))
			(*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, json, putLong, key, (jlong)strtoll(values[i], NULL, 10)));
		else {
			jstring value = new_string(env, values[i]);
			(*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, json, putObject, key, value));
			(*env)->DeleteLocalRef(env, value);
		}
		(*env)->DeleteLocalRef(env, key);
	}
	return (*env)->CallObjectMethod(env, json, (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;"));
}

/* ---------------------------------------------------------------- SNSGameHelper: game state */

JNIEXPORT jboolean JNICALL GAME(setGameData)(JNIEnv *env, jobject self, jstring data)
{
	log_call(env, "setGameData", "S", data);
	return load_state(env, data);
}

JNIEXPORT jstring JNICALL GAME(getGameData)(JNIEnv *env, jobject self)
{
	log_call(env, "getGameData", "");
	set_int("cnt", get_int("cnt") + 1);
	return save_state(env);
}

JNIEXPORT void JNICALL GAME(setGameDataFB)(JNIEnv *env, jobject self, jstring data)
{
	log_call(env, "setGameDataFB", "S", data);
	load_state(env, data);
}

JNIEXPORT jint JNICALL GAME(addGameResourceNative)(JNIEnv *env, jobject self, jint iType, jint iCount)
{
	char key[32];
	log_call(env, "addGameResourceNative", "II", iType, iCount);
	snprintf(key, sizeof key, "resource%d", iType);
	set_int(key, get_int(key) + iCount);
	return get_int(key);
}

JNIEXPORT jint JNICALL GAME(getGameResourceNative)(JNIEnv *env, jobject self, jint iType)
{
	char key[32];
	log_call(env, "getGameResourceNative", "I", iType);
	snprintf(key, sizeof key, "resource%d", iType);
	return get_int(key);
}

JNIEXPORT jstring JNICALL GAME(getSerialNumberOfSaveFile)(JNIEnv *env, jobject self)
{
	log_call(env, "getSerialNumberOfSaveFile", "");
	return new_string(env, get_value("serialNumber"));
}

JNIEXPORT jstring JNICALL GAME(getUserNameNative)(JNIEnv *env, jobject self)
{
	log_call(env, "getUserNameNative", "");
	return new_string(env, get_value("userName"));
}

JNIEXPORT jint JNICALL GAME(getUserIconNative)(JNIEnv *env, jobject self)
{
	log_call(env, "getUserIconNative", "");
	return get_int("userIcon");
}

JNIEXPORT jstring JNICALL GAME(getUIDNative)(JNIEnv *env, jobject self)
{
	log_call(env, "getUIDNative", "");
	return new_string(env, get_value("uid"));
}

JNIEXPORT jint JNICALL GAME(getGameLevel)(JNIEnv *env, jobject self)
{
	log_call(env, "getGameLevel", "");
	return get_int("level");
}

JNIEXPORT jint JNICALL GAME(getWorldIndexNative)(JNIEnv *env, jobject self)
{
	log_call(env, "getWorldIndexNative", "");
	return get_int("worldIndex");
}

JNIEXPORT jint JNICALL GAME(getUserDocumentSaveId)(JNIEnv *env, jobject self)
{
	log_call(env, "getUserDocumentSaveId", "");
	return get_int("saveId");
}

JNIEXPORT jstring JNICALL GAME(getRestaurantNotice)(JNIEnv *env, jobject self)
{
	log_call(env, "getRestaurantNotice", "");
	return new_string(env, get_value("restaurantNotice"));
}

JNIEXPORT void JNICALL GAME(restaurantNoticeCallback)(JNIEnv *env, jobject self, jstring notice)
{
	const char *text;
	log_call(env, "restaurantNoticeCallback", "S", notice);
	if (notice == NULL)
		return;
	text = (*env)->GetStringUTFChars(env, notice, NULL);
	set_value("restaurantNotice", text);
	(*env)->ReleaseStringUTFChars(env, notice, text);
}

JNIEXPORT jstring JNICALL GAME(getLimitPropsChar)(JNIEnv *env, jobject self)
{
	log_call(env, "getLimitPropsChar", "");
	return new_string(env, get_value("limitProps"));
}

JNIEXPORT jint JNICALL GAME(getKakaoMessageStampNative)(JNIEnv *env, jobject self)
{
	log_call(env, "getKakaoMessageStampNative", "");
	return get_int("kakaoMessageStamp");
}

JNIEXPORT jint JNICALL GAME(getKakaoInviteCount)(JNIEnv *env, jobject self)
{
	log_call(env, "getKakaoInviteCount", "");
	return get_int("kakaoInviteCount");
}

/* The player's ranking info is the level reached. */
JNIEXPORT jstring JNICALL GAME(GetFacebookRankingData)(JNIEnv *env, jobject self)
{
	char text[32];
	log_call(env, "GetFacebookRankingData", "");
	snprintf(text, sizeof text, "{\"level\":%d}", get_int("level"));
	return new_string(env, text);
}

/* The stand-in has one set of art. */
JNIEXPORT jstring JNICALL GAME(getResolutionDirNative)(JNIEnv *env, jobject self)
{
	log_call(env, "getResolutionDirNative", "");
	return new_string(env, "2x");
}

/* The key that identifies this app to the server: the hash of its package name. */
JNIEXPORT jint JNICALL GAME(getServerKey)(JNIEnv *env, jobject self, jobject context)
{
	log_call(env, "getServerKey", "L", context);
	if (context == NULL)
		return 0;
	jclass cls = (*env)->GetObjectClass(env, context);
	jobject name = (*env)->CallObjectMethod(env, context,
			(*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;"));
	jclass string = (*env)->GetObjectClass(env, name);
	return (*env)->CallIntMethod(env, name, (*env)->GetMethodID(env, string, "hashCode", "()I"));
}

/* A fresh nonce for each purchase check. */
JNIEXPORT jlong JNICALL GAME(getNonceKey)(JNIEnv *env, jobject self)
{
	log_call(env, "getNonceKey", "");
	return (jlong)time(NULL) * 100000 + rand() % 100000;
}

/* The server's nonce (key) must be the one that was sent (salt); -2 marks a mismatch. */
JNIEXPORT jint JNICALL GAME(getCorrentNonceKey)(JNIEnv *env, jobject self, jstring key, jstring salt)
{
	const char *k, *s;
	int same;
	log_call(env, "getCorrentNonceKey", "SS", key, salt);
	if (key == NULL || salt == NULL)
		return -2;
	k = (*env)->GetStringUTFChars(env, key, NULL);
	s = (*env)->GetStringUTFChars(env, salt, NULL);
	same = strcmp(k, s) == 0;
	(*env)->ReleaseStringUTFChars(env, key, k);
	(*env)->ReleaseStringUTFChars(env, salt, s);
	return same ? 0 : -2;
}

static jboolean iap_wheel_shown;

JNIEXPORT jboolean JNICALL GAME(showIapWheel)(JNIEnv *env, jobject self, jint wheelIndex)
{
	log_call(env, "showIapWheel", "I", wheelIndex);
	iap_wheel_shown = JNI_TRUE;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL GAME(isIapWheelShown)(JNIEnv *env, jobject self)
{
	log_call(env, "isIapWheelShown", "");
	return iap_wheel_shown;
}

/* The game has no screen of its own to close: the app handles the key. */
JNIEXPORT jboolean JNICALL GAME(onBackKeyPressed)(JNIEnv *env, jobject self)
{
	log_call(env, "onBackKeyPressed", "");
	return JNI_FALSE;
}

/* ---------------------------------------------------------------- SNSGameHelper: events */

JNIEXPORT void JNICALL GAME(setGoldsAmount)(JNIEnv *env, jobject self) { log_call(env, "setGoldsAmount", ""); }
JNIEXPORT void JNICALL GAME(petGameFeedCallBack)(JNIEnv *env, jobject self, jint iResult, jstring userData) { log_call(env, "petGameFeedCallBack", "IS", iResult, userData); }
JNIEXPORT void JNICALL GAME(petQueryFeedbackHttpCallBack)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "petQueryFeedbackHttpCallBack", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(gameFeedCallBack)(JNIEnv *env, jobject self, jint iResult) { log_call(env, "gameFeedCallBack", "I", iResult); }
JNIEXPORT void JNICALL GAME(getActivityListCallback)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "getActivityListCallback", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(purchaseAlipayNative)(JNIEnv *env, jobject self, jstring productID) { log_call(env, "purchaseAlipayNative", "S", productID); }
JNIEXPORT void JNICALL GAME(onWeixinFeedSucceedNative)(JNIEnv *env, jobject self) { log_call(env, "onWeixinFeedSucceedNative", ""); }
JNIEXPORT void JNICALL GAME(setLoadingDoneNative)(JNIEnv *env, jobject self) { log_call(env, "setLoadingDoneNative", ""); }
JNIEXPORT void JNICALL GAME(onDestroyNative)(JNIEnv *env, jobject self) { log_call(env, "onDestroyNative", ""); }
JNIEXPORT void JNICALL GAME(purchaseSucceedNative)(JNIEnv *env, jobject self, jstring iapid) { log_call(env, "purchaseSucceedNative", "S", iapid); }
JNIEXPORT void JNICALL GAME(getSystemMessageCallback)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "getSystemMessageCallback", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(updateConfigUI)(JNIEnv *env, jobject self) { log_call(env, "updateConfigUI", ""); }
JNIEXPORT void JNICALL GAME(syncGGLRewardCallback)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "syncGGLRewardCallback", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(querySmashRewardsCallback)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "querySmashRewardsCallback", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(syncSmashRewardCallback)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "syncSmashRewardCallback", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(getFacebookAppMessageCompleted)(JNIEnv *env, jobject self, jstring json) { log_call(env, "getFacebookAppMessageCompleted", "S", json); }
JNIEXPORT void JNICALL GAME(WeeklyBonusTimes)(JNIEnv *env, jobject self, jint iRet) { log_call(env, "WeeklyBonusTimes", "I", iRet); }
JNIEXPORT void JNICALL GAME(getFriendsRandkingDataCompleted)(JNIEnv *env, jobject self, jstring json) { log_call(env, "getFriendsRandkingDataCompleted", "S", json); }
JNIEXPORT void JNICALL GAME(sendGiftCompleted)(JNIEnv *env, jobject self, jstring json) { log_call(env, "sendGiftCompleted", "S", json); }
JNIEXPORT void JNICALL GAME(queryFeedbackCallback)(JNIEnv *env, jobject self, jint iresult, jstring msg) { log_call(env, "queryFeedbackCallback", "IS", iresult, msg); }
JNIEXPORT void JNICALL GAME(addIapDataNative)(JNIEnv *env, jobject self, jstring iapName, jstring iapID) { log_call(env, "addIapDataNative", "SS", iapName, iapID); }
JNIEXPORT void JNICALL GAME(onBuyIapItemCompleted)(JNIEnv *env, jobject self, jstring iapID) { log_call(env, "onBuyIapItemCompleted", "S", iapID); }
JNIEXPORT void JNICALL GAME(initGame)(JNIEnv *env, jobject self) { log_call(env, "initGame", ""); }
JNIEXPORT void JNICALL GAME(pauseGame)(JNIEnv *env, jobject self, jboolean pause) { log_call(env, "pauseGame", "Z", pause); }
JNIEXPORT void JNICALL GAME(alertCallback)(JNIEnv *env, jobject self, jboolean isConfirm, jint nodeId) { log_call(env, "alertCallback", "ZI", isConfirm, nodeId); }
JNIEXPORT void JNICALL GAME(getAvertConfig)(JNIEnv *env, jobject self) { log_call(env, "getAvertConfig", ""); }
JNIEXPORT void JNICALL GAME(removeAllKakaoFriend)(JNIEnv *env, jobject self) { log_call(env, "removeAllKakaoFriend", ""); }
JNIEXPORT void JNICALL GAME(addKakaoFriend)(JNIEnv *env, jobject self, jstring facebookId, jstring facebookName, jint friendFrdCount, jint isNotUse) { log_call(env, "addKakaoFriend", "SSII", facebookId, facebookName, friendFrdCount, isNotUse); }
JNIEXPORT void JNICALL GAME(onKakaoLogoutSeccess)(JNIEnv *env, jobject self) { log_call(env, "onKakaoLogoutSeccess", ""); }
JNIEXPORT void JNICALL GAME(onKakaoInviteSend)(JNIEnv *env, jobject self, jstring succeededUuids, jboolean bDone) { log_call(env, "onKakaoInviteSend", "SZ", succeededUuids, bDone); }
JNIEXPORT void JNICALL GAME(kakaoLogoutFinished)(JNIEnv *env, jobject self) { log_call(env, "kakaoLogoutFinished", ""); }
JNIEXPORT void JNICALL GAME(getFacebookAllFriendsCompleted)(JNIEnv *env, jobject self, jstring json) { log_call(env, "getFacebookAllFriendsCompleted", "S", json); }
JNIEXPORT void JNICALL GAME(getFriendWeiXinRedDataCallback)(JNIEnv *env, jobject self, jstring json) { log_call(env, "getFriendWeiXinRedDataCallback", "S", json); }
JNIEXPORT void JNICALL GAME(onRequestFinishedNative)(JNIEnv *env, jobject self, jint iRequestID, jint iServerErrorCode, jstring strData) { log_call(env, "onRequestFinishedNative", "IIS", iRequestID, iServerErrorCode, strData); }
JNIEXPORT void JNICALL GAME(postRequestNative)(JNIEnv *env, jobject self, jint iRequestTag) { log_call(env, "postRequestNative", "I", iRequestTag); }
JNIEXPORT void JNICALL GAME(addGMEmail)(JNIEnv *env, jobject self, jstring mailId, jstring title, jint day) { log_call(env, "addGMEmail", "SSI", mailId, title, day); }
JNIEXPORT void JNICALL GAME(sendEmailReslut)(JNIEnv *env, jobject self, jint id, jint itemIndex) { log_call(env, "sendEmailReslut", "II", id, itemIndex); }
JNIEXPORT void JNICALL GAME(updateWorldMapUINative)(JNIEnv *env, jobject self) { log_call(env, "updateWorldMapUINative", ""); }
JNIEXPORT void JNICALL GAME(updateWorldMapNodeUINative)(JNIEnv *env, jobject self, jstring data) { log_call(env, "updateWorldMapNodeUINative", "S", data); }
JNIEXPORT void JNICALL GAME(onFacebookGetInviteFrds)(JNIEnv *env, jobject self, jstring photoUrl) { log_call(env, "onFacebookGetInviteFrds", "S", photoUrl); }
JNIEXPORT void JNICALL GAME(queryRedBoxExpireSaveIdCallback)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "queryRedBoxExpireSaveIdCallback", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(receiveRedBoxSaveIdCallbackN)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "receiveRedBoxSaveIdCallbackN", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(addWeekGameRewardNative)(JNIEnv *env, jobject self) { log_call(env, "addWeekGameRewardNative", ""); }
JNIEXPORT void JNICALL GAME(updateDownLoadPercent)(JNIEnv *env, jobject self, jstring saveId, jint iPercent) { log_call(env, "updateDownLoadPercent", "SI", saveId, iPercent); }
JNIEXPORT void JNICALL GAME(updateUnlimitlifDataAndUI)(JNIEnv *env, jobject self, jint unlimitlifTime, jint activeTime, jstring interval, jstring lifeId) { log_call(env, "updateUnlimitlifDataAndUI", "IISS", unlimitlifTime, activeTime, interval, lifeId); }
JNIEXPORT void JNICALL GAME(addSendedFacebookName)(JNIEnv *env, jobject self, jstring senderFacebookId) { log_call(env, "addSendedFacebookName", "S", senderFacebookId); }
JNIEXPORT void JNICALL GAME(addFBMessage)(JNIEnv *env, jobject self, jstring messageId, jstring senderId, jstring senderName, jstring messageType, jstring messageData) { log_call(env, "addFBMessage", "SSSSS", messageId, senderId, senderName, messageType, messageData); }
JNIEXPORT void JNICALL GAME(clearFBMessage)(JNIEnv *env, jobject self) { log_call(env, "clearFBMessage", ""); }
JNIEXPORT void JNICALL GAME(alertCallBackNative)(JNIEnv *env, jobject self, jint iAlertType, jstring json) { log_call(env, "alertCallBackNative", "IS", iAlertType, json); }
JNIEXPORT void JNICALL GAME(onFacebookGetFrds)(JNIEnv *env, jobject self, jstring photoUrl) { log_call(env, "onFacebookGetFrds", "S", photoUrl); }
JNIEXPORT void JNICALL GAME(onFacebookLoginFinished)(JNIEnv *env, jobject self) { log_call(env, "onFacebookLoginFinished", ""); }
JNIEXPORT void JNICALL GAME(onGameCenterSignIn)(JNIEnv *env, jobject self, jstring playerId) { log_call(env, "onGameCenterSignIn", "S", playerId); }
JNIEXPORT void JNICALL GAME(onPhoneShaked)(JNIEnv *env, jobject self) { log_call(env, "onPhoneShaked", ""); }
JNIEXPORT void JNICALL GAME(onPhoneUpdateLocation)(JNIEnv *env, jobject self, jdouble x, jdouble y) { log_call(env, "onPhoneUpdateLocation", "DD", x, y); }
JNIEXPORT void JNICALL GAME(helpOrderCarCarCallBack)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "helpOrderCarCarCallBack", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(requestHelpOrderCarCallBack)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "requestHelpOrderCarCallBack", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(buyGroupPruchaseItemCallback)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "buyGroupPruchaseItemCallback", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(queryHelpsOrderCarCallBack)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "queryHelpsOrderCarCallBack", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(queryGroupPurchaseListCallback)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "queryGroupPurchaseListCallback", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(showPurchaseReward)(JNIEnv *env, jobject self) { log_call(env, "showPurchaseReward", ""); }
JNIEXPORT void JNICALL GAME(gameReliveReward)(JNIEnv *env, jobject self) { log_call(env, "gameReliveReward", ""); }
JNIEXPORT void JNICALL GAME(severToSetMissionByTag)(JNIEnv *env, jobject self, jint tag, jint value) { log_call(env, "severToSetMissionByTag", "II", tag, value); }
JNIEXPORT void JNICALL GAME(postNewCrossGameCountChangedNotificationNative)(JNIEnv *env, jobject self) { log_call(env, "postNewCrossGameCountChangedNotificationNative", ""); }
JNIEXPORT void JNICALL GAME(queryGGLListCallback)(JNIEnv *env, jobject self, jint iResult, jstring json) { log_call(env, "queryGGLListCallback", "IS", iResult, json); }
JNIEXPORT void JNICALL GAME(onReceivedFrdRequest)(JNIEnv *env, jobject self, jstring senderFacebookId, jstring senderFacebookName) { log_call(env, "onReceivedFrdRequest", "SS", senderFacebookId, senderFacebookName); }
JNIEXPORT void JNICALL GAME(requestFriendDataFromMainScene)(JNIEnv *env, jobject self) { log_call(env, "requestFriendDataFromMainScene", ""); }
JNIEXPORT void JNICALL GAME(processFacebookInviteCallback)(JNIEnv *env, jobject self) { log_call(env, "processFacebookInviteCallback", ""); }
JNIEXPORT void JNICALL GAME(processSendLifeCallback)(JNIEnv *env, jobject self) { log_call(env, "processSendLifeCallback", ""); }
JNIEXPORT void JNICALL GAME(processCallbackFunc0)(JNIEnv *env, jobject self, jint reqId) { log_call(env, "processCallbackFunc0", "I", reqId); }
JNIEXPORT void JNICALL GAME(processFuncCallback)(JNIEnv *env, jobject self, jint reqId, jint value) { log_call(env, "processFuncCallback", "II", reqId, value); }
JNIEXPORT void JNICALL GAME(processFuncCallbackIIV)(JNIEnv *env, jobject self, jint reqId, jint value, jstring data) { log_call(env, "processFuncCallbackIIV", "IIS", reqId, value, data); }
JNIEXPORT void JNICALL GAME(processFuncCallbackISS)(JNIEnv *env, jobject self, jint reqId, jint value, jstring data) { log_call(env, "processFuncCallbackISS", "IIS", reqId, value, data); }
JNIEXPORT void JNICALL GAME(processFuncCallbackString)(JNIEnv *env, jobject self, jint reqId, jstring data) { log_call(env, "processFuncCallbackString", "IS", reqId, data); }
JNIEXPORT void JNICALL GAME(bindSNSIdNative)(JNIEnv *env, jobject self, jstring data, jstring snsType) { log_call(env, "bindSNSIdNative", "SS", data, snsType); }
JNIEXPORT void JNICALL GAME(updateMessageUI)(JNIEnv *env, jobject self, jboolean showMsgicon) { log_call(env, "updateMessageUI", "Z", showMsgicon); }
JNIEXPORT void JNICALL GAME(updateGooglePlayButtons)(JNIEnv *env, jobject self, jint iRequestID) { log_call(env, "updateGooglePlayButtons", "I", iRequestID); }
JNIEXPORT void JNICALL GAME(videoAdReward)(JNIEnv *env, jobject self) { log_call(env, "videoAdReward", ""); }
JNIEXPORT void JNICALL GAME(zbarCallBack)(JNIEnv *env, jobject self, jstring result) { log_call(env, "zbarCallBack", "S", result); }

/* ---------------------------------------------------------------- BubbleServiceHelper */

JNIEXPORT void JNICALL Java_com_evsara_snsutils_BubbleServiceHelper_onLoadLevelComplete(JNIEnv *env, jobject self)
{
	log_call(env, "onLoadLevelComplete", "");
}

/* ---------------------------------------------------------------- SNSJNIHelper */

/* The real hash is the game's; the stand-in's hash of a string is the string itself. */
JNIEXPORT jstring JNICALL Java_com_evsara_snsutils_SNSJNIHelper_getHashOfString(JNIEnv *env, jobject self, jstring s)
{
	log_call(env, "getHashOfString", "S", s);
	return s;
}

JNIEXPORT jstring JNICALL Java_com_evsara_snsutils_SNSJNIHelper_getHashOfStringCommon(JNIEnv *env, jobject self, jstring s)
{
	log_call(env, "getHashOfStringCommon", "S", s);
	return s;
}
