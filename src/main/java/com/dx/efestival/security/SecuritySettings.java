/*
 * Holds a set of role flags packed into one long, one bit per role: admin, booking, artist host,
 * transport, team leader and artist. Each getter masks out its bit, and each setter clears that
 * bit then ORs it back in when true. The raw value can be read or replaced whole, and equality and
 * hash depend only on that long.
 */
package com.dx.efestival.security;

public class SecuritySettings
{
    /**
     * Zero means no role is granted.
     */
    private long securitySettings = 0L;

    public static final long ADMIN = 1L;

    public static final long BOOKING = 2L;

    public static final long ARTIST_HOST = 4L;

    public static final long TRANSPORT = 8L;

    public static final long TEAM_LEADER = 16L;

    public static final long ARTIST = 32L;

    public SecuritySettings()
    {
    }

    public SecuritySettings( long securitySettings )
    {
        this.securitySettings = securitySettings;
    }

    public void clear()
    {
        securitySettings = 0L;
    }

    public boolean isAdmin()
    {
        return (securitySettings & ADMIN) == ADMIN;
    }

    public boolean isBooking()
    {
        return (securitySettings & BOOKING) == BOOKING;
    }

    public boolean isArtistHost()
    {
        return (securitySettings & ARTIST_HOST) == ARTIST_HOST;
    }

    public boolean isArtist()
    {
        return ( securitySettings & ARTIST ) == ARTIST;
    }

    public boolean isTransport()
    {
        return (securitySettings & TRANSPORT) == TRANSPORT;
    }

    public boolean isTeamLeader()
    {
        return (securitySettings & TEAM_LEADER) == TEAM_LEADER;
    }

    /**
     * True only when every bit of the given mask is set, so is(ADMIN | BOOKING) needs both, and a
     * mask of 0 is always true.
     */
    public boolean is( long setting )
    {
        return (securitySettings & setting ) == setting;
    }

    public void setAdmin( boolean admin )
    {
        // Clearing before OR-ing makes the setter repeatable: with 3 (admin and booking),
        // setAdmin(false) gives 3 & ~1 = 2, and setAdmin(true) on 2 gives 3 again.
        securitySettings = (securitySettings & ~ADMIN) | (admin ? ADMIN : 0L);
    }

    public void setBooking( boolean booking )
    {
        securitySettings = (securitySettings & ~BOOKING) | (booking ? BOOKING : 0L );
    }

    public void setArtistHost( boolean artistHost )
    {
        securitySettings = (securitySettings & ~ARTIST_HOST) | (artistHost ? ARTIST_HOST : 0L);
    }

    public void setTransport( boolean transport )
    {
        securitySettings = (securitySettings & ~TRANSPORT) | (transport ? TRANSPORT : 0L);
    }

    public void setTeamLeader( boolean teamLeader )
    {
        securitySettings = (securitySettings & ~TEAM_LEADER) | (teamLeader ? TEAM_LEADER : 0L);
    }

    public void setArtist( boolean artist )
    {
        securitySettings = (securitySettings & ~ARTIST) | ( artist ? ARTIST : 0L );
    }

    public long getSecuritySettings()
    {
        return securitySettings;
    }

    /**
     * Bits outside the six defined flags are kept as given and still count in is, equals and
     * hashCode.
     */
    public void setSecuritySettings( long securitySettings )
    {
        this.securitySettings = securitySettings;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( !(o instanceof SecuritySettings) )
        {
            return false;
        }

        SecuritySettings that = (SecuritySettings) o;

        if ( securitySettings != that.securitySettings )
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the upper 32 bits into the lower 32 bits, as Long.hashCode does.
        return (int) (securitySettings ^ (securitySettings >>> 32));
    }
}
