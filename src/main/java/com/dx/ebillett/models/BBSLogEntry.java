/*
 * Read-only record of one logged request. It holds the request text, its status, an exception
 * text, two timestamps and an amount, all copied from a result set row. Identity and hashing
 * depend only on `id`.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class BBSLogEntry extends DataObject {

    private long id;
    private String request;
    private String response;
    private Date dateTime;
    private Date start;
    private String message;
    private float amount;


    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        request = result.getString("request");
        // The response is read from the `status` column and the message from the `exception`
        // column.
        response = result.getString("status");
        message = result.getString("exception");
        start = result.getTimestamp("start");
        dateTime = result.getTimestamp("dato_tid");
        amount = result.getFloat("amount");
    }

    @Override
    public boolean isChanged(DataObject object) {
        return false;
    }

    @Override
    public void update(DataObject object) {

    }

    public String getRequest() {
        return request;
    }

    public String getResponse() {
        return response;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public Date getStart() {
        return start;
    }

    public String getMessage() {
        return message;
    }

    public float getAmount() {
        return amount;
    }

    /**
     * Compares `id` only and uses `instanceof`, so an instance of a subclass with the same id is
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BBSLogEntry)) return false;

        BBSLogEntry that = (BBSLogEntry) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, matching `equals`. For example, id 0x100000001 gives
        // 0x100000001 ^ 0x1 = 0x100000000, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }
}
