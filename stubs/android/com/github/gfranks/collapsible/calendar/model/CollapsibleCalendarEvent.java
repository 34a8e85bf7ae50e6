// Stand-in for the collapsible calendar library (com.github.gfranks.collapsible.calendar): not served by any registry here.
package com.github.gfranks.collapsible.calendar.model;

import org.joda.time.LocalDate;

/**
 * Base of anything that CollapsibleCalendarView places on a day: the day is the one that
 * getCollapsibleEventLocalDate returns (events without a date are not shown).
 */
public abstract class CollapsibleCalendarEvent {

    public abstract LocalDate getCollapsibleEventLocalDate();
}
