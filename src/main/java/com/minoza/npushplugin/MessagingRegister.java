/*
 * Initializes Firebase once for the current Unity activity and asks Firebase Messaging for the
 * registration token asynchronously, caching it in a static field that getRegistrationId returns.
 * Until the completion callback succeeds, getRegistrationId returns the empty string, and failures
 * are logged as warnings instead of thrown.
 */
package com.minoza.npushplugin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

public class MessagingRegister
{
	/**
	 * Set only after initializeApp returns non-null, so after a failed initialization a later
	 * register call tries again.
	 */
	private static boolean m_bIsInit = false;
	private static String m_sToken = "";
	public static void register()
	{
		try
		{
			Util.LogD("[MessagingRegister] register");
			if (m_bIsInit)
			{
				return;
			}

			FirebaseApp firebaseApp = FirebaseApp.initializeApp(UnityPlayer.currentActivity);
			if (firebaseApp != null)
			{
				m_bIsInit = true;
			}
			else
			{
				Util.LogW("[MessagingRegister] register is Failed");
				return;
			}

			// Get token

			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>()
					{
						@Override
						public void onComplete(Task<String> task)
						{
							// This runs later, after register has returned; on failure the cached
							// token keeps its previous value.
							if (!task.isSuccessful())
							{
								Util.LogW("Fetching FCM registration token failed - " + task.getException());
								return;
							}

							// Get new FCM registration token
							m_sToken = task.getResult();

							Util.LogD("FCM Token: " + m_sToken);
						}
					});

		}
		catch (Exception e)
		{
			Util.LogW("[MessagingRegister] register Exception: " + e.getMessage());
		}
	}

	public static boolean isRegistered()
	{
		try
		{
			Util.LogD("[MessagingRegister] isRegistered");
			// Checks only that a messaging instance is available, not that a token has been
			// fetched; an exception yields false.
			return FirebaseMessaging.getInstance() != null;
		}
		catch (Exception e)
		{
			Util.LogW("[MessagingRegister] isRegistered Exception: " + e.getMessage());
			return false;
		}
	}

	public static String getRegistrationId()
	{
		return m_sToken;
	}
}
