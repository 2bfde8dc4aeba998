package data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The content of one learn-English lesson: its question entries and the sound clips they play.
 * Entry types (the screens switch on type - 1): 1 fill in the blank, 3 multiple
 * choice, 4 and 5 pronunciation, 6 and 7 sentences from word examples, 8 and 9 free answer.
 */
public class LessonProgress {

    /** Lesson (category) id to its content. */
    public static HashMap<String, LessonProgress> progressMap = new HashMap<>();

    public String categoryId;
    public ArrayList<ProgressEntry> entries;
    public String title;
    /** Sound files the lesson needs under the downloads' /listening. */
    public List<String> soundClips;

    public LessonProgress(String categoryId, ArrayList entries, String title, ArrayList soundClips) {
        this.categoryId = categoryId;
        this.entries = entries;
        this.title = title;
        this.soundClips = soundClips;
    }

    /** A lesson as the server sends it: title, soundClips [names], entries [ProgressEntry JSON]. */
    public LessonProgress(String categoryId, JSONObject json) {
        this(categoryId, new ArrayList(), json.optString("title"), new ArrayList());
        JSONArray clips = json.optJSONArray("soundClips");
        for (int i = 0; clips != null && i < clips.length(); i++) soundClips.add(clips.optString(i));
        JSONArray items = json.optJSONArray("entries");
        for (int i = 0; items != null && i < items.length(); i++) entries.add(new ProgressEntry(items.optJSONObject(i)));
    }

    /** The entries in a list of their own: the quiz appends wrongly answered ones to it. */
    public ArrayList<ProgressEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    /** One question of a lesson. */
    public static class ProgressEntry {
        public int type;
        public String hint = "";
        public TextPair textPair;
        public TextPair puzzlePair;
        public ChoiceQuestion choiceQuestion;
        public ClozeQuestion clozeQuestion;
        public FillQuestion fillQuestion;
        public ArrayList<MatchPair> matchPairs;
        public String question = "";
        public boolean silent;
        public String soundName = "";
        public boolean hasSound;
        public String videoName = "";
        public boolean hasVideo;

        public ProgressEntry(ChoiceQuestion choiceQuestion, String soundName, boolean hasSound, String videoName, boolean hasVideo) {
            this.type = 3;
            this.choiceQuestion = choiceQuestion;
            this.silent = choiceQuestion.silent;
            setMedia(soundName, hasSound, videoName, hasVideo);
        }

        public ProgressEntry(TextPair textPair, int type, String soundName, boolean hasSound, String videoName, boolean hasVideo) {
            this.type = type;
            this.textPair = textPair;
            this.hint = textPair.hint;
            setMedia(soundName, hasSound, videoName, hasVideo);
        }

        public ProgressEntry(ArrayList<MatchPair> matchPairs, int type, String hint, String question, String soundName, boolean hasSound, String videoName, boolean hasVideo) {
            this.type = type;
            this.matchPairs = matchPairs;
            this.hint = hint;
            this.question = question;
            setMedia(soundName, hasSound, videoName, hasVideo);
        }

        /**
         * An entry as the server sends it: type, hint, question, silent, soundName, hasSound,
         * videoName, hasVideo and the part its type uses: textPair / puzzlePair {question, answer,
         * hint, translation}, choiceQuestion {question, fullAnswer, hint, silent, translateChoices,
         * choices [{text, synonyms, correct}]}, clozeQuestion {text, hint, silent}, fillQuestion
         * {sentence, answers ("00"-separated), hint, translation}, matchPairs [{left, right}].
         */
        public ProgressEntry(JSONObject json) {
            type = json.optInt("type");
            hint = json.optString("hint");
            question = json.optString("question");
            silent = json.optBoolean("silent");
            setMedia(json.optString("soundName"), json.optBoolean("hasSound"), json.optString("videoName"), json.optBoolean("hasVideo"));
            textPair = TextPair.from(json.optJSONObject("textPair"));
            puzzlePair = TextPair.from(json.optJSONObject("puzzlePair"));
            JSONObject o = json.optJSONObject("choiceQuestion");
            if (o != null) {
                ArrayList<Choice> choices = new ArrayList<>();
                JSONArray choiceArray = o.optJSONArray("choices");
                for (int i = 0; choiceArray != null && i < choiceArray.length(); i++) {
                    JSONObject c = choiceArray.optJSONObject(i);
                    choices.add(new Choice(c.optString("text"), c.optString("synonyms", "null"), c.optBoolean("correct")));
                }
                choiceQuestion = new ChoiceQuestion(o.optString("question"), o.optString("fullAnswer"), o.optString("hint"), null, 0,
                        o.optBoolean("silent"), false, o.optBoolean("translateChoices"), choices, "");
            }
            o = json.optJSONObject("clozeQuestion");
            if (o != null) clozeQuestion = new ClozeQuestion(o.optString("text"), o.optString("hint"), o.optBoolean("silent"));
            o = json.optJSONObject("fillQuestion");
            if (o != null) fillQuestion = new FillQuestion(o.optString("sentence"), o.optString("answers"), o.optString("hint"), o.optString("translation"));
            JSONArray pairs = json.optJSONArray("matchPairs");
            if (pairs != null) {
                matchPairs = new ArrayList<>();
                for (int i = 0; i < pairs.length(); i++)
                    matchPairs.add(new MatchPair(pairs.optJSONObject(i).optString("left"), pairs.optJSONObject(i).optString("right")));
            }
        }

        private void setMedia(String soundName, boolean hasSound, String videoName, boolean hasVideo) {
            this.soundName = soundName;
            this.hasSound = hasSound;
            this.videoName = videoName;
            this.hasVideo = hasVideo;
        }

        public FillQuestion getFillQuestion() {
            return fillQuestion;
        }
    }

    /** A prompt and its answer, with a hint and a translation. */
    public static class TextPair {
        public String question;
        public String answer;
        public String hint;
        public String translation;

        public TextPair(String question, String answer, String hint, String translation) {
            this.question = question;
            this.answer = answer;
            this.hint = hint;
            this.translation = translation;
        }

        static TextPair from(JSONObject o) {
            return o == null ? null : new TextPair(o.optString("question"), o.optString("answer"), o.optString("hint"), o.optString("translation"));
        }
    }

    public static class Choice {
        public String text;
        public String synonyms;
        public boolean correct;

        public Choice(String text, String synonyms, boolean correct) {
            this.text = text;
            this.synonyms = synonyms;
            this.correct = correct;
        }
    }

    /** A multiple-choice question; fullAnswer is the sentence with the answer filled in. */
    public static class ChoiceQuestion {
        public String question;
        public String fullAnswer;
        public String hint;
        public String image;
        /** 1 when fewer than four choices. */
        public int layout;
        public boolean silent;
        public boolean multipleAnswers;
        public boolean translateChoices;
        public ArrayList<Choice> choices;
        public String soundName;

        public ChoiceQuestion(String question, String fullAnswer, String hint, String image, int layout, boolean silent,
                              boolean multipleAnswers, boolean translateChoices, ArrayList<Choice> choices, String soundName) {
            this.question = question;
            this.fullAnswer = fullAnswer;
            this.hint = hint;
            this.image = image;
            this.layout = layout;
            this.silent = silent;
            this.multipleAnswers = multipleAnswers;
            this.translateChoices = translateChoices;
            this.choices = choices;
            this.soundName = soundName;
        }
    }

    public static class MatchPair {
        public String left;
        public String right;

        public MatchPair(String left, String right) {
            this.left = left;
            this.right = right;
        }
    }

    /** A sentence whose "...." takes one of the answers ("00"-separated). */
    public static class FillQuestion {
        public String sentence;
        public String answers;
        public String hint;
        public String translation;

        public FillQuestion(String sentence, String answers, String hint, String translation) {
            this.sentence = sentence;
            this.answers = answers;
            this.hint = hint;
            this.translation = translation;
        }
    }

    /** A sentence whose ((marked)) words are to be said or typed. */
    public static class ClozeQuestion {
        public String text;
        public String hint;
        public boolean silent;

        public ClozeQuestion(String text, String hint, boolean silent) {
            this.text = text;
            this.hint = hint;
            this.silent = silent;
        }
    }
}
