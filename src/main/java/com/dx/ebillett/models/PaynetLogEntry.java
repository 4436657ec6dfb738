/*
 * Read-only record of one logged payment exchange, filled from a result row by loadData and
 * exposed through getters. Nothing writes it back, since isChanged always reports false and update
 * does nothing.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class PaynetLogEntry extends DataObject{

    private String type;
    private String response;
    private Date start, end;
    private int code;
    private String message;
    private String ccvn;
    private float amount;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        type = result.getString("type");
        response = result.getString("type_r");
        start = result.getTimestamp("start");
        end = result.getTimestamp("slutt");
        code = result.getInt("kode");
        message = result.getString("melding");
        ccvn = result.getString("ccvn");
        amount = result.getFloat("amount");
    }

    @Override
    public boolean isChanged(DataObject object) {
        return false;
    }

    @Override
    public void update(DataObject object) {
    }

    public String getType() {
        return type;
    }

    public String getResponse() {
        return response;
    }

    public Date getStart() {
        return start;
    }

    public float getAmount() {
        return amount;
    }

    public Date getEnd() {
        return end;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCcvn() {
        return ccvn;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }
}
