/*
 * One payment row in eb_betaling belonging to a sale transaction. create inserts the transaction
 * ID, method code and amount. save rewrites card number, issuer, extra text, amount and method by
 * ID, and delete removes the row. The two static getPaymentMethod overloads translate between the
 * PaymentMethod enum and the integer code stored in betaling_type. getPaymentMethodStr gives a
 * Norwegian display label.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Representerer en betaling av en transaksjon.
 */
public class Payment
    extends DataObject
{
    private long ID;
    private long transaksjonsID;
    private PaymentMethod paymentMethod;
    private Date date;
    private double amount;
    private int issuerID;
    private String cardNO;
    private String extra;

    /**
     * The listing order differs from the stored codes, which are assigned only by the
     * getPaymentMethod switches.
     */
    public static enum PaymentMethod
    {
        CARD,
        CREDIT,
        CASH,
        GIFT_CARD,
        INTERNET
    }


    public Payment()
    {
    }

    /**
     * The timestamp is read last, so a failure there still leaves the other fields loaded. date
     * then keeps its earlier value, which is null on a new object.
     */
    protected void loadData(ResultSet result) throws SQLException
    {
        ID = result.getLong("id");
        transaksjonsID = result.getLong("trans_id");
        paymentMethod = getPaymentMethod(result.getInt("betaling_type"));
        amount = result.getDouble("belop");
        issuerID = result.getInt("issuer_id");
        cardNO = result.getString("card_no");
        extra = result.getString("extra");
        try
        {
            date = result.getTimestamp("tidspunkt");
        } catch (SQLException ex)
        {
            // tidspunktet ignoreres hvis det ikke kan leses
        }
    }

    /**
     * Codes 1 to 4 map to CASH, CARD, CREDIT and GIFT_CARD; every other code, including 0 and 5,
     * becomes INTERNET. A row with code 0 therefore loads as INTERNET and is saved back as 5.
     */
    public static PaymentMethod getPaymentMethod(int method) throws SQLException
    {
        switch (method)
        {
            case (1):
                return PaymentMethod.CASH;
            case (2):
                return PaymentMethod.CARD;
            case (3):
                return PaymentMethod.CREDIT;
            case (4):
                return PaymentMethod.GIFT_CARD;
            default:
                return PaymentMethod.INTERNET;
        }
    }

    /**
     * Inverse of the int overload; INTERNET falls to the default and yields 5. A null method makes
     * the switch throw NullPointerException.
     */
    public static int getPaymentMethod(PaymentMethod method)
    {
        switch (method)
        {
            case CASH:
                return 1;
            case CARD:
                return 2;
            case CREDIT:
                return 3;
            case GIFT_CARD:
                return 4;
            default:
                return 5;
        }
    }

    /**
     * Adds to the current amount, so 100 with -30 gives 70. The new value is stored only when save
     * runs.
     */
    public void updateAmount(double netAmount)
    {
        amount += netAmount;
    }

    public void setPaymentMethod(PaymentMethod method)
    {
        paymentMethod = method;
    }

    public int getIssuerID()
    {
        return issuerID;
    }

    public void setIssuerID(int issuerID)
    {
        this.issuerID = issuerID;
    }

    public String getCardNO()
    {
        return cardNO;
    }

    public void setCardNO(String cardNO)
    {
        this.cardNO = cardNO;
    }

    public String getExtra()
    {
        return extra;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public void save() throws DatabaseException
    {
        // paymentMethod must be set by loadData, create or setPaymentMethod before saving, because
        // converting a null enum throws NullPointerException.
        Database.execute("update eb_betaling set card_no = ?, issuer_id = ?, extra = ?, belop = ?, betaling_type = ? where id = ?", cardNO, issuerID, extra, amount, getPaymentMethod(paymentMethod), ID);
    }

    public boolean isChanged(DataObject object)
    {
        return false;
    }

    public void update(DataObject object)
    {
    }

    public void create(Object... args) throws DatabaseException
    {
        // Expects args as transaction, method and a Double amount. An Integer in the third slot
        // fails the cast, and a null fails unboxing. ID takes the value Database.execute returns
        // for the insert.
        SaleTransaction transaction = (SaleTransaction) args[0];
        transaksjonsID = transaction.getID();
        paymentMethod = (PaymentMethod) args[1];
        amount = (Double) args[2];
        ID = Database.execute("insert into eb_betaling (trans_id, betaling_type, belop) values (?, ?, ?)", transaction.getID(), getPaymentMethod(paymentMethod), amount);
    }

    public void delete() throws DatabaseException
    {
        Database.execute("delete from eb_betaling where id = ?", ID);
    }

    public Date getDateTime()
    {
        return date;
    }

    public long getID()
    {
        return ID;
    }

    public long getTransaksjonsID()
    {
        return transaksjonsID;
    }

    public PaymentMethod getPaymentMethod()
    {
        return paymentMethod;
    }

    public double getAmount()
    {
        return amount;
    }

    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Payment that = (Payment) o;

        if (ID != that.ID)
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        return (int) (ID ^ (ID >>> 32));
    }

    public String getPaymentMethodStr()
    {
        switch (paymentMethod)
        {

            case CASH:
                return "Kontant";
            case CARD:
                return "Bankkort";
            case CREDIT:
                return "Kreditt";
            case GIFT_CARD:
                return "Verdikort";
            default:
                // INTERNET, the only remaining constant, is labelled "Kredittkort".
                return "Kredittkort";

        }
    }
}
