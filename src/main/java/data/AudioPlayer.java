package data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import model.Choice;
import model.Question;

/**
 * One listening or reading exercise item of a category: its sound file, text, translation and
 * questions. title and question may hold both languages ("English|Persian").
 */
public class AudioPlayer {

    /** Category id to its items. */
    public static HashMap<String, List<AudioPlayer>> itemsByCategory = new HashMap<>();
    public static ArrayList<AudioPlayer> mediaList = new ArrayList<>();
    /** Names of the sound files found under the downloads' /listening. */
    public static ArrayList<String> downloadedFiles = new ArrayList<>();

    public String id = "";
    /** 1 listening, 2 reading. */
    public int type;
    public String title = "";
    public String question = "";
    public String text = "";
    /** Persian translation of text. */
    public String details = "null";
    public boolean hasTranslation;
    /** "x.mp3", or "" / "null" when there is none. */
    public String audioFile = "";
    public List<Question> questions = new ArrayList<>();

    /**
     * An item as the server sends it: id, type, title, question, text, details, hasTranslation,
     * audioFile, questions [{id, text, choices [{id, text, correct}]}].
     */
    public AudioPlayer(JSONObject json) {
        id = json.optString("id");
        type = json.optInt("type");
        title = json.optString("title");
        question = json.optString("question");
        text = json.optString("text");
        details = json.optString("details", "null");
        hasTranslation = json.optBoolean("hasTranslation");
        audioFile = json.optString("audioFile");
        JSONArray questionArray = json.optJSONArray("questions");
        for (int i = 0; questionArray != null && i < questionArray.length(); i++) {
            JSONObject q = questionArray.optJSONObject(i);
            List<Choice> choices = new ArrayList<>();
            JSONArray choiceArray = q.optJSONArray("choices");
            for (int j = 0; choiceArray != null && j < choiceArray.length(); j++) {
                JSONObject c = choiceArray.optJSONObject(j);
                choices.add(new Choice(c.optInt("id"), c.optString("text"), c.optBoolean("correct")));
            }
            questions.add(new Question(q.optInt("id"), q.optString("text"), choices));
        }
    }

    /** The items of a category ready to show: none for a category without items. */
    public static Collection<AudioPlayer> prepareList(List<AudioPlayer> items) {
        ArrayList<AudioPlayer> result = new ArrayList<>();
        if (items == null) return result;
        for (AudioPlayer item : items) {
            if (item != null) result.add(item);
        }
        return result;
    }
}
