/*
 * Drives the to-do list as a user would: list() opens it from the main screen, add() types and
 * submits an item, and items() reads the shown list back as one string, so each check compares
 * whole lists. The tests cover order, removal, survival across a fresh start, and a typed name
 * passing once to the next new event.
 */
package com.lorrodor.easytime.easytimefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

/** Job 16: the to-do list. */
public class TodoTest extends AppTest {

    MainActivity list() {
        MainActivity a = start();
        closeDialogs();
        click(a, R.id.listAdd);
        return a;
    }

    static void add(MainActivity a, String item) {
        type(a, R.id.listEdit, item);
        click(a, R.id.todoAdd);
    }

    static String items(MainActivity a) {
        ListView list = a.findViewById(R.id.todolist);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            items.append(list.getItemAtPosition(i)).append(';');
        }
        // Each item ends in ';', so an empty list gives "" and Milk then Bread gives
        // "Milk;Bread;".
        return items.toString();
    }

    @Test
    public void itemsAreAddedRemovedAndGivenBackToTheEditBox() {
        MainActivity a = list();
        assertTrue(shown(a, R.id.listScreen));
        click(a, R.id.todoSub);
        assertEquals("", items(a));
        add(a, "Dentist");
        assertEquals("", text(a, R.id.listEdit));
        // An empty entry adds nothing, as the next expected list shows.
        add(a, "");
        add(a, "Milk");
        add(a, "Bread");
        assertEquals("Dentist;Milk;Bread;", items(a));
        click(a, R.id.todoSub);
        assertEquals("Milk;Bread;", items(a));

        ListView list = a.findViewById(R.id.todolist);
        list.performItemClick(null, 1, 1);
        // Bread has left the list, so position 1 is now past its end and nothing changes.
        list.performItemClick(null, 1, 1);
        assertEquals("Bread", text(a, R.id.listEdit));
        assertEquals("Milk;", items(a));
        click(a, R.id.listAdd);
        assertFalse(shown(a, R.id.listScreen));
        // A fresh start() shows the same list, so the items outlive the activity.
        assertEquals("Milk;", items(start()));
    }

    @Test
    public void toEventWaitsAsTheNextNewEventsNameOnce() {
        MainActivity a = list();
        type(a, R.id.listEdit, "Dentist");
        click(a, R.id.todoCreateEvent);
        assertFalse(shown(a, R.id.listScreen));
        assertTrue(shown(a, R.id.calendarView2));
        tapToday(a);
        tapSlot(a, today(), 15, 0);
        assertEquals("Dentist", text(a, R.id.eventName));
        click(a, R.id.calendarCancel);
        // After cancel the next slot's name is empty, so the to-do text is used once.
        tapSlot(a, today(), 16, 0);
        assertEquals("", text(a, R.id.eventName));
    }
}
