/*
 * Shows a ranked list for one game at a time, fetched from the getHighScores endpoint. onCreate
 * wires three buttons to loadScores with game ids 1 to 3, then loads the game in selectedGame
 * first. loadScores empties the list and shows the spinner, then posts game_id and task through
 * sendRequest. The reply callback fills rows and sets myRow, and the adapter colours that row.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.Connectivity.R;
import com.selnodex.mehdi.leitner.G;

import handlers.ServerRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Champion-mode high scores from the server, one list per game (1 hangman, 2 word search,
 * 3 spelling bee; the game last chosen opens first). The user's own row is highlighted.
 */
public class HighScoresActivity extends BaseActivity {
    /**
     * Built from G.serverUrl when the class is initialised.
     */
    public static String highScoresUrl = G.serverUrl + "/getHighScores";
    public ListView scoresList;
    public ProgressBar progressBar;
    public TextView titleText;
    /**
     * Backing list of the adapter; changes show on screen only after notifyDataSetChanged.
     */
    public ArrayList<String> rows = new ArrayList<>();
    /**
     * Index in rows of the user's own entry, -1 when there is none; getView reads it.
     */
    public int myRow = -1;
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_scores);
        scoresList = findViewById(R.id.list_highScores);
        progressBar = findViewById(R.id.progress_highScores);
        titleText = findViewById(R.id.txt_highScoresTitle);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Recycled rows keep their old background, so every row is set, not just the
                // user's row.
                row.setBackgroundColor(position == myRow ? Color.parseColor("#FFE082") : Color.TRANSPARENT);
                return row;
            }
        };
        scoresList.setAdapter(adapter);
        findViewById(R.id.btn_hangmanScores).setOnClickListener(new GameClick(1, R.string.games_activity_hangman));
        findViewById(R.id.btn_wordSearchScores).setOnClickListener(new GameClick(2, R.string.games_activity_word_search));
        findViewById(R.id.btn_spellingBeeScores).setOnClickListener(new GameClick(3, R.string.games_activity_spelling_bee));
        // Any selectedGame outside 1..3 falls back to hangman (1); titles[game - 1] then picks its
        // title, so 2 gives the word search title.
        int game = selectedGame >= 1 && selectedGame <= 3 ? selectedGame : 1;
        int[] titles = {R.string.games_activity_hangman, R.string.games_activity_word_search, R.string.games_activity_spelling_bee};
        loadScores(game, titles[game - 1]);
    }

    /**
     * Binds one game button to its game id and title string.
     */
    public final class GameClick implements View.OnClickListener {
        public int gameId, titleId;

        public GameClick(int gameId, int titleId) {
            this.gameId = gameId;
            this.titleId = titleId;
        }

        @Override
        public void onClick(View v) {
            loadScores(gameId, titleId);
        }
    }

    public final void loadScores(int gameId, int titleId) {
        titleText.setText(getLocalizedString(this, R.string.activity_high_scores_title) + ": " + getLocalizedString(this, titleId));
        // Cleared first, so the previous game's rows and highlight don't show while the new reply
        // is awaited.
        rows.clear();
        myRow = -1;
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        HashMap params = new HashMap();
        params.put("game_id", gameId + "");
        params.put("task", "getHighScores");
        sendRequest(new ServerRequest(highScoresUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject reply = new JSONObject(response);
                    // A non-200 status is turned into a JSONException so it takes the same toast
                    // path as a malformed reply.
                    if (reply.getInt("status") != 200) throw new JSONException("status " + reply.getInt("status"));
                    JSONArray list = reply.getJSONArray("highScores");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // The index in the reply array equals the row index, because rows was
                        // emptied before the request.
                        if (item.optBoolean("isMe")) myRow = i;
                        // Row text for rank 3 with score 120: "3.  <user_name>   120".
                        rows.add(item.getInt("rank") + ".  " + item.getString("user_name") + "   " + item.getInt("score"));
                    }
                    // A single placeholder row when the server returns no scores; myRow stays -1,
                    // so the placeholder is not highlighted.
                    if (rows.isEmpty()) rows.add(getLocalizedString(G.context, R.string.activity_high_scores_empty));
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Toast.makeText(G.context, getLocalizedString(G.context, R.string.dialog_something_went_wrong_desc), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Any network or server error shows the no-internet message.
                Toast.makeText(G.context, getLocalizedString(G.context, R.string.activity_base_no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }, params));
    }
}
