// Stand-in for the maker's own emoji parser library, which is not served: it hands the work on to
// emoji-java, which turns :alias: codes into emoji.
package com.cyrofen.emojiparser;

public class EmojiParser {

    public static String parseToUnicode(String input) {
        return com.vdurmont.emoji.EmojiParser.parseToUnicode(input);
    }
}
