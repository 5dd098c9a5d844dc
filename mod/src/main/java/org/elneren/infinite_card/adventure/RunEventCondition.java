/*
 * One requirement held as a flat record, where each factory sets only the field its type reads
 * (value, theme, flag or eventId) and leaves the rest null, empty or zero.
 */
package org.elneren.infinite_card.adventure;

record RunEventCondition(
        RunEventConditionType type,
        int value,
        BattleTheme theme,
        String flag,
        RunEventId eventId
) {
    static RunEventCondition intValue(RunEventConditionType type, int value) {
        return new RunEventCondition(type, value, null, "", null);
    }

    static RunEventCondition theme(BattleTheme theme) {
        return new RunEventCondition(RunEventConditionType.THEME, 0, theme, "", null);
    }

    /**
     * A null flag is stored as an empty string, so the flag field is never null when built here.
     */
    static RunEventCondition flag(RunEventConditionType type, String flag) {
        return new RunEventCondition(type, 0, null, flag == null ? "" : flag, null);
    }

    static RunEventCondition event(RunEventConditionType type, RunEventId eventId) {
        return new RunEventCondition(type, 0, null, "", eventId);
    }
}
