/*
 * Reuses AccreditetPerson unchanged under a name in this package.
 */
package com.dx.ebillett.models;

import com.dx.efestival.model.AccreditetPerson;

public class Participant extends AccreditetPerson
{
}
