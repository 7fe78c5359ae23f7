/*
 * Puts Google Play Games Services behind the SDK's game-service interface. The constructor builds
 * one GoogleApiClient per instance. setup connects it, and every other public method answers 17
 * until it is connected. Connection outcomes pass through GoogleGameConnectListener to the single
 * static listener in InnerCallback, which is answered once and then forgotten. A failure that has
 * a resolution opens a proxy activity to run the resolution screen, whose result reconnects,
 * reports an error, or allows one more connect after a cancel. Score and achievement updates map
 * the returned status to 1 (success), 2 (canceled) or 9999 with the status code.
 */
package com.tencent.imsdk.android.game.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.base.IMSDKProxyActivity;
import com.tencent.imsdk.android.base.gameservice.IMSDKGameServiceManager;
import com.tencent.imsdk.android.tools.InnerStat;
import com.tencent.imsdk.android.tools.log.IMLogger;

/**
 * @brief 用于提供 Google Play Game Service API
 */
public class GoogleGame extends IMSDKGameServiceManager {
	/**
	 * Static holder, so the listener is shared by every GoogleGame instance; a later setup call
	 * replaces whatever listener an earlier call left pending.
	 */
	static class InnerCallback {
		/**
		 * Null once a result has been delivered, so connect events after that (for example the
		 * reconnect after a suspension) reach no listener until setup stores a new one.
		 */
		private static IMSDKResultListener mGoogleConnectListener = null;

		public static void setCallback(IMSDKResultListener connectListener) {
			mGoogleConnectListener = connectListener;
		}

		// Delivers the result once, then drops the listener
		public static void onResult(IMSDKResult result) {
			if (null != mGoogleConnectListener) {
				mGoogleConnectListener.onResult(result);
				mGoogleConnectListener = null;
			}
		}
	}

	/**
	 * Null-checked by every public method; isConnected on it is the precondition for the score,
	 * achievement and screen calls.
	 */
	GoogleApiClient mGoogleApiClient = null;
	GoogleGameConnectListener mGoogleGameConnectListener = new GoogleGameConnectListener();

	class GoogleGameConnectListener
			implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
		/**
		 * Passed to startResolutionForResult and compared in onActivityResult to pick out the
		 * resolution screen's result.
		 */
		protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
		/**
		 * True while a resolution screen is pending; onConnectionFailed returns early while it is
		 * set, so one failure opens only one screen.
		 */
		private boolean mResolvingConnectionFailure = false;
		/**
		 * Set when the user cancels the resolution while Play services is available; the next
		 * connect failure is then reported as a cancel instead of opening another resolution
		 * screen.
		 */
		private boolean mResolvingConnectionCancel = false;

		@Override
		public void onConnected(Bundle connectionHint) {
			IMLogger.d("google game connected !");
			// A connect that succeeds ends the one chance given after a cancel.
			mResolvingConnectionCancel = false;

			IMSDKResult result;

			try {
				// The client is built with addApiIfAvailable, so Games may be missing even after a
				// connect; that case is reported as 3.
				if (null != mGoogleApiClient && mGoogleApiClient.hasConnectedApi(Games.API)) {
					Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);
					IMLogger.d("player id : " + player.getPlayerId());
					IMLogger.d("player name : " + player.getDisplayName());

					result = new IMSDKResult(1, 1, "sign in player : " + player.getPlayerId());
				} else {
					result = new IMSDKResult(3);
				}
			} catch (Exception e) {
				// Any exception from reading the current player is also reported as 3, so the
				// listener is always answered.
				result = new IMSDKResult(3);
			}

			InnerCallback.onResult(result);
		}

		@Override
		public void onConnectionSuspended(int cause) {
			IMLogger.d("google game suspended !");
			// Reconnects at once; the resulting onConnected reaches a listener only if setup has
			// stored a new one.
			mGoogleApiClient.connect();
		}

		@Override
		public void onConnectionFailed(final ConnectionResult connectionResult) {
			if (mResolvingConnectionCancel) {
				InnerCallback.onResult(new IMSDKResult(2, connectionResult.getErrorCode(),
						connectionResult.getErrorMessage()));
				mResolvingConnectionCancel = false;
				return;
			}

			if (mResolvingConnectionFailure) {
				IMLogger.d("already in resolving google play games sign in");
				return;
			}

			IMLogger.d("gms game connect failed : " + connectionResult.getErrorCode() + ", "
					+ connectionResult.getErrorMessage());

			final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
			// Failures with a resolution go to the proxy activity; all others are reported at once
			// as 9999 with the error code.
			if (connectionResult.hasResolution()) {
				IMSDKProxyActivity.registerLifeCycle(mCurCtx, new IMSDKProxyActivity.LifeCycleCallback() {
					// Records whether any activity result arrived, so onActivityDestroy knows
					// whether the listener still waits for an answer.
					boolean bActivityCallbackFlag = false;

					@Override
					protected void onActivityCreate(Bundle bundle, Activity activity) {
						// Set before starting the screen so that failures arriving meanwhile hit
						// the guard above. It is cleared on any result for this request, when
						// the intent cannot be sent, or when the proxy closes without a result.
						mResolvingConnectionFailure = true;
						try {
							connectionResult.startResolutionForResult(activity, PLAY_SERVICES_RESOLUTION_REQUEST);
						} catch (IntentSender.SendIntentException e) {
							IMLogger.d("try fix gms error : " + e.getMessage());
							InnerCallback.onResult(new IMSDKResult(9999,
									connectionResult.getErrorCode(), e.getMessage()));
							mResolvingConnectionFailure = false;
						}
					}

					@Override
					protected boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
						// Set for every request code, so a result carrying a foreign code also
						// turns off the fallback in onActivityDestroy.
						bActivityCallbackFlag = true;
						if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
							mResolvingConnectionFailure = false;
							if (resultCode == Activity.RESULT_OK) {
								IMLogger.d("google game fix connect success !");
								// The new connect reports through onConnected or, on failure,
								// through this listener again.
								mGoogleApiClient.connect();
							} else if (resultCode == Activity.RESULT_CANCELED) {
								// A cancel is retried only when Play services reports SUCCESS;
								// otherwise the listener gets 2 with the result code
								// (RESULT_CANCELED, which is 0).
								if (apiAvailability.isGooglePlayServicesAvailable(mCurCtx) == ConnectionResult.SUCCESS) {
									mResolvingConnectionCancel = true;
									mGoogleApiClient.connect();
								} else {
									InnerCallback.onResult(new IMSDKResult(2, resultCode,
											"google auth activity result : " + requestCode));
								}
							} else {
								InnerCallback.onResult(new IMSDKResult(9999, resultCode,
										"google auth activity result : " + requestCode));

								// Play Games activity result codes
								switch (resultCode) {
									case 10002:
										IMLogger.e("check your test permission to this game !");
										break;
									case 10004:
										IMLogger.e("check your google play games configuration !");
										break;
									case 10006:
										IMLogger.e("check your Internet connection to google play games !");
										break;
								}
							}
						}
						return true;
					}

					@Override
					protected void onActivityDestroy() {
						super.onActivityDestroy();
						// The proxy activity was destroyed without any result, so the pending
						// listener is answered here to avoid leaving it waiting, and the resolution
						// is over, so later failures are handled again.
						if (!bActivityCallbackFlag) {
							mResolvingConnectionFailure = false;
							InnerCallback.onResult(new IMSDKResult(2, 2,
									"activity destroyed with out google callback"));
							// Null when creating the builder failed in the constructor.
							if (null != mSTBuilder) {
								mSTBuilder.setMethod("onActivityResult")
										.setResult("activity destroyed with out google callback")
										.setStage("GoogleGameConnectListener").create().reportEvent();
							}
						}
					}
				});
			} else {
				InnerCallback.onResult(new IMSDKResult(9999, connectionResult.getErrorCode(),
						connectionResult.getErrorMessage()));
			}
		}
	}

	/**
	 * Builds the client with this instance's listener for both success and failure callbacks, then
	 * the stat builder used on the destroy path.
	 */
	public GoogleGame(Context context) {
		super(context);
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(context).addApiIfAvailable(Games.API)
					.addScope(Games.SCOPE_GAMES).addConnectionCallbacks(mGoogleGameConnectListener)
					.addOnConnectionFailedListener(mGoogleGameConnectListener).build();
		}

		try {
			// A failure here is only logged, so the check before reportEvent covers a missing
			// builder.
			mSTBuilder = new InnerStat.Builder(context, "2.0.3");
		} catch (Exception e) {
			IMLogger.e(e.getMessage());
		}
	}

	@Override
	public void setup(IMSDKResultListener listener, Object... objects) {
		// The listener is stored before connecting so that the coming connect result reaches this
		// call's listener.
		InnerCallback.setCallback(listener);
		if (null != mGoogleApiClient) {
			if (!mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			} else {
				// An already connected client is reconnected so that onConnected runs again and
				// this listener gets its result.
				mGoogleApiClient.reconnect();
			}
		}
	}

	@Override
	public void setScore(final String leaderBoardID, int score, final IMSDKResultListener listener, Object... objects) {
		// Precondition check shared by all operations: without a connected client the listener
		// gets 17 and no request is made.
		if (null == mGoogleApiClient || !mGoogleApiClient.isConnected()) {
			listener.onResult(new IMSDKResult(17, 17, "need call setup !"));
			return;
		}

		// The callback maps the submission status to 1, 2, or 9999 with the status code and
		// message.
		Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, leaderBoardID, score).setResultCallback(
				new ResultCallback<Leaderboards.SubmitScoreResult>() {
					@Override
					public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
						if (submitScoreResult.getStatus().isSuccess()) {
							listener.onResult(
									new IMSDKResult(1, 1, "submit score success"));
						} else if (submitScoreResult.getStatus().isCanceled()) {
							listener.onResult(new IMSDKResult(2, 2, "submit score canceled"));
						} else {
							listener.onResult(new IMSDKResult(9999,
									submitScoreResult.getStatus().getStatusCode(),
									submitScoreResult.getStatus().getStatusMessage()));
						}
					}
				});
	}

	@Override
	public void showLeaderBoard(final String id, final IMSDKResultListener listener, Object... objects) {
		if (null == mGoogleApiClient || !mGoogleApiClient.isConnected()) {
			listener.onResult(new IMSDKResult(17, 17, "need call setup !"));
			return;
		}

		IMSDKProxyActivity.registerLifeCycle(mCurCtx, new IMSDKProxyActivity.LifeCycleCallback() {
			// Request code used only to match this screen's result in onActivityResult.
			protected static final int REQUEST_LEADERBOARD = 10000;

			@Override
			protected void onActivityCreate(Bundle bundle, Activity activity) {
				activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, id),
						REQUEST_LEADERBOARD);
			}

			@Override
			protected boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
				if (requestCode == REQUEST_LEADERBOARD) {
					if (resultCode == Activity.RESULT_OK) {
						listener.onResult(new IMSDKResult(1, 1, "show achieve finish"));
					} else if (resultCode == Activity.RESULT_CANCELED) {
						// Closing the leaderboard screen with a cancel is reported as 1, the same
						// code as RESULT_OK.
						listener.onResult(new IMSDKResult(1, 1, "show achieve canceled"));
					} else {
						// reconnect required
						if (resultCode == 10001) {
							// After this disconnect isConnected is false, so later calls answer 17
							// until setup connects again.
							mGoogleApiClient.disconnect();
						}

						listener.onResult(new IMSDKResult(9999, resultCode,
								"show achieve activity result : " + resultCode));
					}
				}
				return true;
			}
		});
	}

	@Override
	public void unlockAchieve(final String achieveId, final IMSDKResultListener listener, Object... objects) {
		if (null == mGoogleApiClient || !mGoogleApiClient.isConnected()) {
			listener.onResult(new IMSDKResult(17, 17, "need call setup !"));
			return;
		}

		// Reports through the same status mapping as setScore, with unlock messages.
		Games.Achievements.unlockImmediate(mGoogleApiClient, achieveId)
				.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
					@Override
					public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
						if (updateAchievementResult.getStatus().isSuccess()) {
							listener.onResult(
									new IMSDKResult(1, 1, "unlock achieve success"));
						} else if (updateAchievementResult.getStatus().isCanceled()) {
							listener.onResult(new IMSDKResult(2, 2, "unlock achieve canceled"));
						} else {
							listener.onResult(
									new IMSDKResult(9999,
											updateAchievementResult.getStatus().getStatusCode(),
											updateAchievementResult.getStatus().getStatusMessage()));
						}
					}
				});
	}

	@Override
	public void increaseAchieve(final String achieveId, int steps, final IMSDKResultListener listener,
								Object... objects) {
		if (null == mGoogleApiClient || !mGoogleApiClient.isConnected()) {
			listener.onResult(new IMSDKResult(17, 17, "need call setup !"));
			return;
		}

		// The steps value is passed to the Games API as given; the result uses the same status
		// mapping.
		Games.Achievements.incrementImmediate(mGoogleApiClient, achieveId, steps)
				.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
					@Override
					public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
						if (updateAchievementResult.getStatus().isSuccess()) {
							listener.onResult(
									new IMSDKResult(1, 1, "increase achieve success"));
						} else if (updateAchievementResult.getStatus().isCanceled()) {
							listener.onResult(
									new IMSDKResult(2, 2, "increase achieve canceled"));
						} else {
							listener.onResult(
									new IMSDKResult(9999,
											updateAchievementResult.getStatus().getStatusCode(),
											updateAchievementResult.getStatus().getStatusMessage()));
						}
					}
				});
	}

	@Override
	public void showAchievement(final IMSDKResultListener listener, Object... objects) {
		if (null == mGoogleApiClient || !mGoogleApiClient.isConnected()) {
			listener.onResult(new IMSDKResult(17, 17, "need call setup !"));
			return;
		}

		IMSDKProxyActivity.registerLifeCycle(mCurCtx, new IMSDKProxyActivity.LifeCycleCallback() {
			// Used only to match this screen's result. The 10001 checked below is compared with
			// resultCode, not requestCode.
			protected static final int REQUEST_ACHIEVEMENTS = 10001;

			@Override
			protected void onActivityCreate(Bundle bundle, Activity activity) {
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
						REQUEST_ACHIEVEMENTS);
			}

			@Override
			protected boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
				if (requestCode == REQUEST_ACHIEVEMENTS) {
					if (resultCode == Activity.RESULT_OK) {
						listener.onResult(new IMSDKResult(1, 1, "show achieve finish"));
					} else if (resultCode == Activity.RESULT_CANCELED) {
						listener.onResult(new IMSDKResult(1, 1, "show achieve canceled"));
					} else {
						// reconnect required
						if (resultCode == 10001) {
							// Same as in showLeaderBoard: later calls answer 17 until setup is
							// called again.
							mGoogleApiClient.disconnect();
						}

						listener.onResult(new IMSDKResult(9999, resultCode,
								"show achieve activity result : " + resultCode));
					}
				}
				return true;
			}
		});
	}
}
