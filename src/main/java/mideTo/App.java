/*
 * Prints a player's rank and finishing-position statistics for one challenge, using two
 * JSON-over-HTTP calls. main takes the player name from the first argument and fetches the
 * leaderboard with getGlobalLeaderBoard, then finds the player's id and 1-based rank there and
 * passes that id to getTotalGames. The returned games are split by player count into three lists
 * of positions, tallied per position and printed as counts and truncated percentages. Both fetch
 * methods build their URL from server().
 */
package mideTo;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App 
{
	/**
	 * Read on each call, so setting the server.url system property before a request redirects it;
	 * without the property the built-in default host is used.
	 */
	static String server() {
		return System.getProperty("server.url", "http://www.codingame.com");
	}
	
    public static void main( String[] args ) throws JSONException{
    	
    	// With no arguments this throws ArrayIndexOutOfBoundsException before any request is made.
    	String playerName = args[0]; // mettre le nom en parametre
    	String globalLeaderBoard = null;
    	try {
			globalLeaderBoard = getGlobalLeaderBoard();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// A null here means getGlobalLeaderBoard threw an IOException, whose stack trace was
    	// already printed.
    	if(globalLeaderBoard == null) {
    		System.out.println("error connection - exiting");
    		return;
    	}
    	JSONObject leaderBoard = new JSONObject(globalLeaderBoard);
        // Both responses must hold their rows under a "success" key; if it is missing,
        // getJSONArray throws JSONException out of main.
        JSONArray allplayers = leaderBoard.getJSONArray("success");
        int idPlayer = 0;
        int rankPlayer = 0;
        // The scan does not stop at a match, so if several rows share the name the last one wins;
        // rank is the 1-based array index, e.g. the third row gives 3.
        for(int i=0; i< allplayers.length(); i++) {
        	JSONObject player = allplayers.getJSONObject(i);
        	if(player.getString("playerName").equals(playerName)) {
        		idPlayer = player.getInt("candidateId");
        		rankPlayer = i+1;
        	}
        }
        ArrayList<Integer> duels = new ArrayList<Integer>();
        ArrayList<Integer> truels = new ArrayList<Integer>();
        ArrayList<Integer> quadruels = new ArrayList<Integer>();
        String totalGames = null;
        // An id of 0 doubles as "not found", so a row whose candidateId is really 0 is treated as
        // absent.
        if(idPlayer != 0) {
        	try {
				totalGames = getTotalGames(idPlayer);
			} catch (IOException e) {
				e.printStackTrace();
			}
        	if(totalGames == null) {
        		System.out.println("error connection - exiting");
        		return;
        	}
        	JSONObject games = new JSONObject(totalGames);
            JSONArray allfights = games.getJSONArray("success");
            for(int i=0;i<allfights.length();i++) {
            	JSONObject fight = allfights.getJSONObject(i);
            	// Only finished games are counted; a player count other than 2, 3 or 4 falls
            	// through the switch and is dropped.
            	if(fight.getBoolean("done")) {
            		switch(fight.getInt("nbPlayers")) {
            		case 2:
            			duels.add(fight.getInt("position"));
            			break;
            		case 3:
            			truels.add(fight.getInt("position"));
            			break;
            		case 4:
            			quadruels.add(fight.getInt("position"));
            			break;		
            		}
            	}
            }
            System.out.println("DUELS");
            System.out.println(duels);
            System.out.println("TRUELS");
            System.out.println(truels);
            System.out.println("QUADRUELS");
            System.out.println(quadruels);
            // position is used directly as an index, so it must run from 0 to nbPlayers-1 (0 is
            // printed as 1er); any other value throws ArrayIndexOutOfBoundsException.
            int[] resultatsDuels = new int[2];
            for(Integer resultat : duels) {
            	resultatsDuels[resultat]++;
            }
            int[] resultatsTruels = new int[3];
            for(Integer resultat : truels) {
            	resultatsTruels[resultat]++;
            }
            int[] resultatsQuadruels = new int[4];
            for(Integer resultat : quadruels) {
            	resultatsQuadruels[resultat]++;
            }
            // STATS
            System.out.println("total combats = " + (duels.size()+truels.size()+quadruels.size()));
            System.out.println("classement = "+rankPlayer+"/"+allplayers.length());
            System.out.println("DUELS STATS");
            // Integer division truncates the percentage, e.g. 2 out of 3 duels gives 200/3 = 66;
            // the size check avoids dividing by zero when a category has no games.
            System.out.println("1er = "+resultatsDuels[0]+"/"+duels.size()+" -> "+ (duels.size() == 0 ? 0 : 100*resultatsDuels[0]/duels.size())+" %");
            System.out.println("2ème = "+resultatsDuels[1]+"/"+duels.size()+" -> "+ (duels.size() == 0 ? 0 : 100*resultatsDuels[1]/duels.size())+" %");
            System.out.println("TRUELS STATS");
            System.out.println("1er = "+resultatsTruels[0]+"/"+truels.size()+" -> "+ (truels.size() == 0 ? 0 : 100*resultatsTruels[0]/truels.size())+" %");
            System.out.println("2ème = "+resultatsTruels[1]+"/"+truels.size()+" -> "+ (truels.size() == 0 ? 0 : 100*resultatsTruels[1]/truels.size())+" %");
            System.out.println("3ème = "+resultatsTruels[2]+"/"+truels.size()+" -> "+ (truels.size() == 0 ? 0 : 100*resultatsTruels[2]/truels.size())+" %");
            System.out.println("QUADRUELS STATS");
            System.out.println("1er = "+resultatsQuadruels[0]+"/"+quadruels.size()+" -> "+ (quadruels.size() == 0 ? 0 : 100*resultatsQuadruels[0]/quadruels.size())+" %");
            System.out.println("2ème = "+resultatsQuadruels[1]+"/"+quadruels.size()+" -> "+ (quadruels.size() == 0 ? 0 : 100*resultatsQuadruels[1]/quadruels.size())+" %");
            System.out.println("3ème = "+resultatsQuadruels[2]+"/"+quadruels.size()+" -> "+ (quadruels.size() == 0 ? 0 : 100*resultatsQuadruels[2]/quadruels.size())+" %");
            System.out.println("4ème = "+resultatsQuadruels[3]+"/"+quadruels.size()+" -> "+ (quadruels.size() == 0 ? 0 : 100*resultatsQuadruels[3]/quadruels.size())+" %");

        }
        else
        	System.out.println("no player found - exiting");
    }

    
    
    /**
     * Posts a one-element JSON array naming the challenge and returns the raw body whatever the
     * status code, which is only printed. The finally block closes the response even if reading
     * the body fails, and try-with-resources closes the client.
     */
    public static String getGlobalLeaderBoard() throws IOException {
    	try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
    		HttpPost httpPost = new HttpPost(server() + "/services/PlayersAgentsRemoteService/findAllValidByChallengePublicId");
            httpPost.setEntity(new StringEntity("[\"platinum-rift\"]"));
            CloseableHttpResponse response = httpclient.execute(httpPost);
            String result;
            try {
                System.out.println(response.getStatusLine());
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity);
                EntityUtils.consume(entity);
            } finally {
                response.close();
            }
            return result;
    	}
    }
    
    /**
     * Same request and cleanup sequence as getGlobalLeaderBoard, against the per-user games
     * endpoint.
     */
    public static String getTotalGames(int id) throws IOException {
    	try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
    		HttpPost httpPost = new HttpPost(server() + "/services/gamesPlayersRankingRemoteService/findAllByUserId");
            // The id is sent as a JSON string, e.g. 42 becomes ["42"].
            httpPost.setEntity(new StringEntity("[\"" + id + "\"]"));
            CloseableHttpResponse response = httpclient.execute(httpPost);
            String result;
            try {
                System.out.println(response.getStatusLine());
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity);
                EntityUtils.consume(entity);
            } finally {
                response.close();
            }
            return result;
    	}
    }
    
}
