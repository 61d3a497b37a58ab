package com.evtania.app.pdf;

/**
 * Editor view states. The static helpers below group them into read, annotation, text-selection
 * and search modes, and every helper returns false for null.
 */
public enum EditorViewMode {
    /**
     * 批注模式
     */
    COLLECT_USER_SIGNATURE,
    /**
     * 文字摘录模式，开启文字选择模式
     */
    COLLECT_USER_TEXT_MARKUP,
    /**
     * 初次搜索
     */
    FULLTEXT_SEARCH_INITIAL,
    /**
     * 搜索下一个
     */
    FULLTEXT_SEARCH_NEXT,
    /**
     * 搜索上一个
     */
    FULLTEXT_SEARCH_PREVIOUS,
    /**
     * 阅读模式
     */
    READ,
    /**
     * 只读模式。
     */
    READ_ONLY;

    /**
     * Case-sensitive lookup that never throws, unlike valueOf. Null or an unrecognised name gives
     * READ_ONLY, so "read" in lower case becomes READ_ONLY, not READ.
     */
    public static EditorViewMode fromName(final String mode) {
        if (mode == null) {
            return READ_ONLY;
        }
        if (mode.equals("COLLECT_USER_SIGNATURE")) {
            return COLLECT_USER_SIGNATURE;
        }
        if (mode.equals("COLLECT_USER_TEXT_MARKUP")) {
            return COLLECT_USER_TEXT_MARKUP;
        }
        if (mode.equals("FULLTEXT_SEARCH_INITIAL")) {
            return FULLTEXT_SEARCH_INITIAL;
        }
        if (mode.equals("FULLTEXT_SEARCH_NEXT")) {
            return FULLTEXT_SEARCH_NEXT;
        }
        if (mode.equals("FULLTEXT_SEARCH_PREVIOUS")) {
            return FULLTEXT_SEARCH_PREVIOUS;
        }
        if (mode.equals("READ")) {
            return READ;
        }
        return READ_ONLY;
    }

    /**
     * 假设 mode 的取值为null，那么方法将返回 false。
     *
     * @param mode 要检查的参数。
     * @return 当 mode 等于（READ_ONLY || READ）时返回 true，否则为 false。
     */
    public static boolean readMode(final EditorViewMode mode) {
        return mode != null && (mode == READ || mode == READ_ONLY);
    }

    /**
     * 判断当前是否处于批注模式。
     *
     * @param mode 当前的编辑模式设置。
     * @return 当 mode 为 COLLECT_USER_SIGNATURE 时返回 true；否则为 false。
     */
    public static boolean annotationMode(final EditorViewMode mode) {
        return mode != null && (mode == COLLECT_USER_SIGNATURE);
    }

    /**
     * 判断当前是否处于文字选择模式。
     * @param mode 当前的编辑模式设置。
     * @return 当 mode 为 COLLECT_USER_TEXT_MARKUP 时返回 true；否则为 false。
     */
    public static boolean textSelectionMode(final EditorViewMode mode) {
        return mode != null && (mode == COLLECT_USER_TEXT_MARKUP);
    }

    /**
     * 假设 mode 的取值为null，那么方法将返回 false。
     *
     * @param mode 要检查的参数。
     * @return 当当前是搜索模式时为真。
     */
    public static boolean searchMode(final EditorViewMode mode) {
        return mode != null
                        && (mode == FULLTEXT_SEARCH_INITIAL
                                || mode == FULLTEXT_SEARCH_NEXT
                                || mode == FULLTEXT_SEARCH_PREVIOUS);
    }

    /**
     * Only the three search names map to a value. Null, any other mode name, or an unknown string
     * returns null, so callers must check the result.
     */
    public static EditorViewMode getSearchMode(final String mode) {
        if (mode != null) {
            if ("FULLTEXT_SEARCH_INITIAL".equals(mode)) {
                return FULLTEXT_SEARCH_INITIAL;
            }
            if ("FULLTEXT_SEARCH_NEXT".equals(mode)) {
                return FULLTEXT_SEARCH_NEXT;
            }
            if ("FULLTEXT_SEARCH_PREVIOUS".equals(mode)) {
                return FULLTEXT_SEARCH_PREVIOUS;
            }
        }
        return null;
    }
}
