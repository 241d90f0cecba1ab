/*
 * Checks that MembershipType lower-cases its key but keeps the spaces, builds its text from that
 * key, and rejects a null or blank key and a null name supplier.
 */
package com.inet.usersandgroups.api.groups;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The key rules of MembershipType.
 */
public class MembershipTypeTest
{
    @Test
    public void keyRules()
    {
        AtomicInteger calls = new AtomicInteger();
        MembershipType type = new MembershipType( " Owner ", null, () -> "Owner " + calls.incrementAndGet() );
        assertEquals( " owner ", type.getKey() );
        assertEquals( "Owner 1", type.getDisplayName() );
        // The counter proves the supplier runs again on each getDisplayName call rather than being
        // cached: "Owner 1" then "Owner 2".
        assertEquals( "Owner 2", type.getDisplayName() );
        assertEquals( "MembershipType( owner )", type.toString() );
        assertThrows( IllegalArgumentException.class, () -> new MembershipType( null, null, () -> "x" ) );
        assertThrows( IllegalArgumentException.class, () -> new MembershipType( "  ", null, () -> "x" ) );
        assertThrows( IllegalArgumentException.class, () -> new MembershipType( "a", null, null ) );
    }
}
