package com.dx.efestival.artist;

import com.dx.efestival.model.Activity;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An artist's activity joined with the title of its show (column tittel, null without a show).
 */
public class ShowActivity extends Activity {
    private String show;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        super.loadData(result);
        // The base columns are read first, so the query must also select the show's tittel column.
        show = result.getString("tittel");
    }

    public String getShow() {
        return show;
    }
}
