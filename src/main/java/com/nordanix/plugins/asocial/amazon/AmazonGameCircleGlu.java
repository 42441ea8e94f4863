/*
 * Wraps the Amazon GameCircle client for achievements, leaderboards and the player alias, and
 * reports asynchronous results through the static AmazonGameCircleCallbacks given to Init. Init
 * records the environment and callbacks, turns a feature bitmask into an EnumSet and starts the
 * client. The shared callback field then stores the games, achievements and leaderboards clients
 * once the service is ready; the query methods need those clients to be non-null. onPause releases
 * the client and initializes it again on resume. getLeaderboards fetches a page of scores, and the
 * index getters then read it entry by entry.
 */
package com.nordanix.plugins.asocial.amazon;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.Score;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.amazon.ags.constants.LeaderboardFilter;
import com.nordanix.plugins.asocial.ASocialPlatformEnvironment;

import java.util.ArrayList;
import java.util.EnumSet;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AmazonGameCircleGlu
{
	private static final XLogger mLogger = XLoggerFactory.getXLogger(AmazonGameCircleGlu.class);
	private static ASocialPlatformEnvironment mPlatformEnvironment = null;
	private static AmazonGameCircleCallbacks mCallbacks = null;
	private static AmazonGamesClient agsClient;
	private static AchievementsClient acClient;
	private static LeaderboardsClient lbClient;
	private static EnumSet<AmazonGamesFeature> myGameFeatures;
	
	private static boolean mIsInitialized = false;

	public static void Init(ASocialPlatformEnvironment pPlatEnv, AmazonGameCircleCallbacks pCallBacks, int pFeatures, boolean pIsFirstLaunch)
	{
		mLogger.entry(pPlatEnv, pCallBacks, pFeatures, pIsFirstLaunch);
	
		// Initialize the environment and required properties
		mPlatformEnvironment = pPlatEnv;
		mCallbacks = pCallBacks;
		
		// Set which features your game will use
		myGameFeatures = EnumSet.noneOf(AmazonGamesFeature.class);
		
		// Bit 2 enables achievements and bit 4 enables leaderboards; other bits are ignored. For
		// example, 6 enables both, 4 enables only leaderboards and 0 enables neither.
		if ((pFeatures & 2) != 0)
		{
			myGameFeatures.add(AmazonGamesFeature.Achievements);
		}
		if ((pFeatures & 4) != 0)
		{
			myGameFeatures.add(AmazonGamesFeature.Leaderboards);
		}
		
		// Set before InitGameCircle so that onPause can initialize again later. It marks that the
		// environment and features are recorded, not that the service is ready.
		mIsInitialized = true;
		
		InitGameCircle(pIsFirstLaunch);
	}
	
	public static void migrateV1Data()
	{
		mLogger.entry();
	}
	
	public static byte[] getRawData()
	{
		mLogger.entry();
		return new byte[0];
	}
	
	public static String getDeveloperString()
	{
		mLogger.entry();
		return "";
	}
	
	public static byte[] getServerData()
	{
		mLogger.entry();
		return new byte[0];
	}
	
	public static void sync(String descriptor, byte[] bytes)
	{
		mLogger.entry(descriptor, bytes);
	}

	public static void onResolveConflictUsingServerData()
	{
		mLogger.entry();
	}
	
	public static void onResolveConflictUsingLocalData(String descriptor, byte[] bytes)
	{
		mLogger.entry(descriptor, bytes);
	}

	public static void onPause(boolean wasPaused)
	{
		mLogger.entry(wasPaused);
		
		// True means pausing: the client is released only if Init ran and onServiceReady has
		// supplied a client. False means resuming, which calls initialize again, and the next
		// onServiceReady replaces agsClient, acClient and lbClient.
		if(wasPaused)
		{
			if (mIsInitialized && agsClient != null)
			{
				AmazonGamesClient.release();
			}
		}
		else
		{
			if (mIsInitialized)
			{
				InitGameCircle(false);
			}
		}
   }
    
	public static void flush()
	{
		mLogger.entry();
	}
	
	public static void GetPlayerName()
	{
		mLogger.entry();
		
		// Needs agsClient, which is set only in onServiceReady. On error the callback receives an
		// empty string instead of an alias.
		agsClient.getPlayerClient().getLocalPlayer().setCallback(new AGResponseCallback<RequestPlayerResponse>()
		{
			public void onComplete(final RequestPlayerResponse result)
			{
				if (result.isError()) 
				{
					mLogger.debug("GetPlayerName Failed!!!");
					mCallbacks.onGetPlayerNameComplete("");
				}
				else
				{
					Player me = result.getPlayer();
					mLogger.debug("GetPlayerName Success! Player Alias = " + me.getAlias());
					mCallbacks.onGetPlayerNameComplete(me.getAlias());
				}
			}
		});
	}
	
	public static void SetPopUpLocation(int location)
	{
		mLogger.entry(location);
		
		// getPopUpLocation maps the integer code, and unknown codes fall back to bottom left.
		agsClient.setPopUpLocation(getPopUpLocation(location));
	}

    public static void UpdateProgress(final String achievementID, final float percentComplete)
	{
		mLogger.entry(achievementID, percentComplete);
		
		// The current activity is passed with the request. The callback receives the plain string
		// false on error, or the ID joined to true with a pipe on success, so ach_1 gives
		// ach_1|true and the receiver has to parse out which achievement succeeded.
		AGResponseHandle<UpdateProgressResponse> handle = acClient.updateProgress(achievementID, percentComplete, mPlatformEnvironment.getCurrentActivity());
		
		handle.setCallback(new AGResponseCallback<UpdateProgressResponse>()
		{
			public void onComplete(final UpdateProgressResponse result)
			{
				if (result.isError()) 
				{
					mLogger.debug("UpdateProgress Failed!!!");
					mCallbacks.onUpdateProgressComplete("false");
				}
				else
				{
					mLogger.debug("UpdateProgress Success!!!");
					mCallbacks.onUpdateProgressComplete(achievementID + "|true");
				}
			}
		});
	}
	
	public static void ShowAchievementsOverlay()
	{
		mLogger.entry();
		acClient.showAchievementsOverlay();
	}

	public static void GetAchivementPercentileComplete(final String achievementID)
	{
		mLogger.entry(achievementID);
		
		AGResponseHandle<GetAchievementResponse> handle = acClient.getAchievement(achievementID);
		handle.setCallback(new AGResponseCallback<GetAchievementResponse>()
		{
			public void onComplete(final GetAchievementResponse result)
			{
				// On error only a log line is written and no callback fires, so the caller gets no
				// reply. IsAchievementHidden and IsAchievementUnlocked behave the same way.
				if (result.isError())
				{
					mLogger.error("Error tyring to getAchievement {}", achievementID);
				}
				else
				{
					mLogger.debug("found achievement " + result.getAchievement().getTitle());
					mCallbacks.onGetAchivementPercentileComplete(result.getAchievement().getProgress());
				}
			}
		});
	}
	
	public static void IsAchievementHidden(final String achievementID)
	{
		mLogger.entry(achievementID);
		
		AGResponseHandle<GetAchievementResponse> handle = acClient.getAchievement(achievementID);
		handle.setCallback(new AGResponseCallback<GetAchievementResponse>()
		{
			public void onComplete(final GetAchievementResponse result)
			{
				if (result.isError())
				{
					mLogger.error("Error tyring to getAchievement {}", achievementID);
				}
				else
				{
					mLogger.debug("found achievement " + result.getAchievement().getTitle());
					mCallbacks.onAchievementHiddenComplete(result.getAchievement().isHidden());
				}
			}
		});
	}

	public static void IsAchievementUnlocked(final String achievementID)
	{
		mLogger.entry(achievementID);
		
		AGResponseHandle<GetAchievementResponse> handle = acClient.getAchievement(achievementID);
		handle.setCallback(new AGResponseCallback<GetAchievementResponse>()
		{		
			@Override
			public void onComplete(GetAchievementResponse result)
			{
				if (result.isError())
				{
					mLogger.error("Error tyring to getAchievement {}", achievementID);
				}
				else
				{
					mLogger.debug("Found achievement " + result.getAchievement().getTitle());
					mCallbacks.onAchievementUnlockedComplete(result.getAchievement().isUnlocked());
				}
			}
		});
	}
	
	public static void SubmitScore(final String leaderboardID, final long score)
	{
		mLogger.entry(leaderboardID, score);
		
		// Reports through onSubmitScoreComplete in the same false or ID|true format as
		// UpdateProgress.
		AGResponseHandle<SubmitScoreResponse> handle = lbClient.submitScore(leaderboardID, score);

		handle.setCallback(new AGResponseCallback<SubmitScoreResponse>()
		{
			public void onComplete(final SubmitScoreResponse result)
			{
				if (result.isError()) 
				{	
					mLogger.error("SubmitScore Failed!!!" );
					mCallbacks.onSubmitScoreComplete("false");
				}
				else
				{
					mLogger.debug("SubmitScore Success!!!");
					mCallbacks.onSubmitScoreComplete(leaderboardID + "|true");
				}
			}				
		});
	}

	public static void ShowLeaderboardsOverlay()
	{
		mLogger.entry();
		lbClient.showLeaderboardsOverlay();
	}
	
	public static void getLeaderboards(final String leaderboardId, final String lbFilter)
	{
		mLogger.entry(leaderboardId, lbFilter);
		// getFilter returns null for any unrecognized filter name, and that null is passed
		// straight to getScores.
		AGResponseHandle<GetScoresResponse> handle = lbClient.getScores(leaderboardId, getFilter(lbFilter));
		handle.setCallback(new AGResponseCallback<GetScoresResponse>()
		{
			public void onComplete(final GetScoresResponse getScoresResponse)
			{
				if (getScoresResponse.isError())
				{
					mLogger.error("Error tyring to get Leaderboard {}", leaderboardId);
					mCallbacks.onLeaderboardRetrievalFailed(leaderboardId, getScoresResponse.getError().toString());
				}
				else
				{
					try
					{
						// The working list is created on first use and cleared on each response,
						// so it holds only the latest scores.
						if (mRetrievedLeaderboards == null)
						{
							mRetrievedLeaderboards = new ArrayList<LeaderboadData>();
						}
						
						mRetrievedLeaderboards.clear();
						for (int i = 0; i < getScoresResponse.getNumScores(); i++)
						{
							Score score = getScoresResponse.getScores().get(i);
							LeaderboadData lbData = new LeaderboadData(score.getScoreValue(), score.getRank(), score.getPlayer().getAlias(), score.getPlayer().getPlayerId());
							mRetrievedLeaderboards.add(lbData);
						}
						// A copy is published to the backup list that the index getters read. The
						// count passed to the callback bounds the valid indexes, from 0 to count
						// minus one.
						mRetrievedLeaderboardsBackUp = new ArrayList<LeaderboadData>(mRetrievedLeaderboards);
						mCallbacks.onLeaderboardRetrievedSuccessfully(leaderboardId, lbFilter, mRetrievedLeaderboardsBackUp.size());
					}
					catch(Exception wtf)
					{
						// An exception while building the list is only logged, and neither the
						// success nor the failure callback fires.
						mLogger.error("Error while getting leaderboards {}", wtf);
					}
				}
			}
		});
	}

	public static long getLeaderboardScore(int idx)
	{
		mLogger.entry(idx);
		// Valid only after a successful getLeaderboards callback. Before that the backup list is
		// null, and an idx outside 0 to size minus one throws from get.
		return mRetrievedLeaderboardsBackUp.get(idx).mScore;
	}

	public static int getLeaderboardRank(int idx)
	{
		mLogger.entry(idx);
		return mRetrievedLeaderboardsBackUp.get(idx).mRank;
	}

	public static String getLeaderboardPlayerName(int idx)
	{
		mLogger.entry(idx);
		return mRetrievedLeaderboardsBackUp.get(idx).mPlayerName;
	}

	public static String getLeaderboardPlayerId(int idx)
	{
		mLogger.entry(idx);
		return mRetrievedLeaderboardsBackUp.get(idx).mPlayerId;
	}

	public static void GetLBScore(final String leaderboardID, final String lbFilter)
	{
		mLogger.entry(leaderboardID, lbFilter);
	
		// Fetches the local player's score under the given filter. GetLBRank below sends the same
		// request but reports getRank instead. In both, errors are only logged.
		AGResponseHandle<GetPlayerScoreResponse> handle = lbClient.getLocalPlayerScore(leaderboardID, getFilter(lbFilter));
		handle.setCallback(new AGResponseCallback<GetPlayerScoreResponse>()
		{
			public void onComplete(final GetPlayerScoreResponse result)
			{
				if (result.isError()) 
				{
					mLogger.error("Error tyring to get Leaderboard {}", leaderboardID);
				}
				else
				{
					mCallbacks.onGetLBScoreComplete(leaderboardID, result.getScoreValue());
				}
			}				
		});
	}

	public static void GetLBRank(final String leaderboardID, final String lbFilter)
	{
		mLogger.entry(leaderboardID, lbFilter);
	
		AGResponseHandle<GetPlayerScoreResponse> handle = lbClient.getLocalPlayerScore(leaderboardID, getFilter(lbFilter) );
		handle.setCallback(new AGResponseCallback<GetPlayerScoreResponse>()
		{
			public void onComplete(final GetPlayerScoreResponse result)
			{
				if (result.isError()) 
				{
					mLogger.error("Error tyring to get Leaderboard {}", leaderboardID);
				}
				else
				{
					mCallbacks.onGetLBRankComplete(leaderboardID, result.getRank());
				}
			}				
		});
	}

	private static void InitGameCircle(boolean pIsFirstLaunch)
	{
		mLogger.entry(pIsFirstLaunch);
		
		// Readiness is reported asynchronously through the callback field rather than by a return
		// value.
		AmazonGamesClient.initialize(mPlatformEnvironment.getCurrentActivity(), callback, myGameFeatures);
	}
	
	private static PopUpLocation getPopUpLocation(int pPopUpLocation)
	{
		// Codes 1 to 6 pick bottom center, bottom left, bottom right, top center, top left and top
		// right. Any other value keeps the bottom-left default, so 0 or 7 gives BOTTOM_LEFT.
		PopUpLocation returnData = PopUpLocation.BOTTOM_LEFT;
		
		switch(pPopUpLocation)
		{
			case 5:
				returnData = PopUpLocation.TOP_LEFT;
				break;
			case 4:
				returnData = PopUpLocation.TOP_CENTER;
				break;
			case 6:
				returnData = PopUpLocation.TOP_RIGHT;
				break;
			case 2:
				returnData = PopUpLocation.BOTTOM_LEFT;
				break;
			case 1:
				returnData = PopUpLocation.BOTTOM_CENTER;
				break;
			case 3:
				returnData = PopUpLocation.BOTTOM_RIGHT;
				break;
		}
		
		return (returnData);
	}
	
	private static LeaderboardFilter getFilter(String filter)
	{
		mLogger.entry(filter);

		// Uses an exact, case-sensitive match on four names, and anything else returns null. A
		// null filter string throws NullPointerException from equals.
		if (filter.equals("FRIENDS_ALL_TIME"))
		{
			return LeaderboardFilter.FRIENDS_ALL_TIME;
		}
		else if (filter.equals("GLOBAL_ALL_TIME"))
		{
			return LeaderboardFilter.GLOBAL_ALL_TIME;
		}
		else if (filter.equals("GLOBAL_DAY"))
		{
			return LeaderboardFilter.GLOBAL_DAY;
		}
		else if (filter.equals("GLOBAL_WEEK"))
		{
			return LeaderboardFilter.GLOBAL_WEEK;
		}
		else
		{
			return null;
		}
	}

	
    /**
     * Every InitGameCircle call passes this single instance, so each successful initialize routes
     * through here.
     */
    private static AmazonGamesCallback callback = new AmazonGamesCallback()
	{
	    @Override
	    public void onServiceNotReady(AmazonGamesStatus status)
	    {
	    	mLogger.entry(status);
	    	// When the service is not ready, the previous client fields stay as they were and only
	    	// false is reported.
	    	mCallbacks.onAmazonGamesClientServiceReady(false);
	    }

	    @Override
	    public void onServiceReady(AmazonGamesClient amazonGamesClient)
	    {
	    	mLogger.entry(amazonGamesClient);
	    	// All three clients come from the same instance, so the achievement and leaderboard
	    	// methods depend on this having run.
	    	agsClient = amazonGamesClient;
	    	acClient = agsClient.getAchievementsClient();
	    	lbClient = agsClient.getLeaderboardsClient();
	    	
	    	// Fires the callback that the client is initialized
	    	mCallbacks.onAmazonGamesClientServiceReady(true);
	    	
	    }
	};
	
	/**
	 * The backup holds the last completed result for index reads, while the other list is a
	 * scratch buffer rebuilt for each response.
	 */
	private static ArrayList<LeaderboadData> mRetrievedLeaderboardsBackUp = null;
	private static ArrayList<LeaderboadData> mRetrievedLeaderboards = null;
}
