/*
 * Tokenizer over a selection string: the constructor reads the first token, peekType reports the
 * current token's type, and advance moves to the next one, so a caller loops on peekType and
 * advance until type 9. The known-column set decides which bare names are accepted. offset is the
 * only position in the string; token text is not kept, only its type.
 */
package com.mx.garralia.download;

import java.util.Set;

/**
 * Splits a provider selection into tokens for DownloadUtils.parseSelection. Types: 1 "(", 2 ")",
 * 3 AND/OR, 4 a known column, 5 a comparison, 6 a quoted string, 7 IS, 8 NULL, 9 the end.
 * Anything else throws IllegalArgumentException.
 */
final class SelectionParser {
    private final String selection;
    private final Set<String> knownColumns;
    /**
     * Index of the next unread character; each advance moves it past exactly one token.
     */
    private int offset = 0;
    /**
     * Type of the token that advance read last, using the codes listed above.
     */
    private int type;

    SelectionParser(String selection, Set<String> knownColumns) {
        this.selection = selection;
        this.knownColumns = knownColumns;
        // Reading the first token here makes peekType valid straight after construction, even for
        // an empty string, which gives type 9.
        advance();
    }

    int peekType() {
        return type;
    }

    void advance() {
        while (offset < selection.length() && Character.isWhitespace(selection.charAt(offset))) {
            offset++;
        }
        // Once the end is reached, every later call also gives 9, because offset no longer moves.
        if (offset == selection.length()) {
            type = 9;
            return;
        }
        char ch = selection.charAt(offset);
        if (ch == '(' || ch == ')') {
            offset++;
            type = ch == '(' ? 1 : 2;
        } else if ("=<>!".indexOf(ch) >= 0) {
            int start = offset;
            // The whole run of operator characters is taken, so "=<" is one token and is rejected
            // rather than read as two.
            while (offset < selection.length() && "=<>!".indexOf(selection.charAt(offset)) >= 0) {
                offset++;
            }
            String op = selection.substring(start, offset);
            if (!(op.equals("=") || op.equals("==") || op.equals("<") || op.equals("<=") || op.equals(">")
                    || op.equals(">=") || op.equals("!=") || op.equals("<>"))) {
                throw new IllegalArgumentException("unknown operator " + op);
            }
            type = 5;
        } else if (ch == '\'') {
            offset++;
            while (true) {
                if (offset >= selection.length()) {
                    throw new IllegalArgumentException("unterminated string");
                }
                // A doubled quote is an escaped quote inside the string, so 'it''s' reads as one
                // token; a single quote closes the string.
                if (selection.charAt(offset++) == '\'') {
                    if (offset < selection.length() && selection.charAt(offset) == '\'') {
                        offset++;
                    } else {
                        break;
                    }
                }
            }
            type = 6;
        } else if (Character.isLetter(ch) || ch == '_') {
            int start = offset;
            while (offset < selection.length()
                    && (Character.isLetterOrDigit(selection.charAt(offset)) || selection.charAt(offset) == '_')) {
                offset++;
            }
            String word = selection.substring(start, offset);
            // Keywords match in any case, but columns match exactly, so "STATUS" is rejected while
            // "status" is accepted.
            if (word.equalsIgnoreCase("AND") || word.equalsIgnoreCase("OR")) {
                type = 3;
            } else if (word.equalsIgnoreCase("IS")) {
                type = 7;
            } else if (word.equalsIgnoreCase("NULL")) {
                type = 8;
            } else if (knownColumns.contains(word)) {
                type = 4;
            } else {
                throw new IllegalArgumentException("unknown column " + word);
            }
        } else {
            // For example, "status = 200" fails at '2' and "status = ?" fails at '?'; a compared
            // value must be a quoted string.
            throw new IllegalArgumentException("unexpected character " + ch);
        }
    }
}
