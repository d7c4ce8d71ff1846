/*
 * Turns a terminal list such as '1-3,7:' into the terminal numbers 1, 2, 3 and 7, which isValid
 * then checks by linear search; a list that yields no number stands for terminal 0.
 */
package com.norvimex.fwk.os4690.tools;

import java.util.ArrayList;
import java.util.Iterator;

public class TerminalList {

    private ArrayList terminals;
    private final int INVALID=-1;

    /**
     * Create a Terminal list and parse the list as number ranges
     *
     * @param list
     */
    public TerminalList(String list) {
        terminals = new ArrayList();
        parse(list);        
    }

    public boolean isValid(Integer terminal) {
        Iterator i = terminals.iterator();
        while(i.hasNext()) {
            Integer t = (Integer)i.next();
            if(t.equals(terminal)) return true;
        }
        return false;
    }

    /**
     *
     * @param list to parse
     */
    private void parse(String list) {

        int nbr=INVALID;
        int from=INVALID;
        char c;

        for(int i=0;i<=list.length();i++) {
            if(i<list.length()) c = list.charAt(i);
            else c=',';

            if(c>='0' && c<='9') {
                if(nbr == INVALID) nbr=0;
                // Characters other than digits, '-' and ',' are ignored without ending the number,
                // so '1 2' reads as 12.
                nbr = nbr*10+(c-'0');
            } else if(nbr != INVALID) {
                if(c == '-') {
                    from = nbr;
                    nbr = INVALID;
                } else if(c == ',') {
                    if(from == INVALID) from = nbr;
                    // The end of input acts as a final ','; a lone number is a range of one,
                    // values outside 0..999 are dropped and a reversed range such as '5-3' adds
                    // nothing.
                    for(int n=from;n<=nbr;n++) {
                        if(n>=0 && n<=999)
                            terminals.add(new Integer(n));
                    }
                    from=INVALID;
                    nbr = INVALID;
                }
            }
        }
        if(terminals.isEmpty()) terminals.add(new Integer(0));
    }
}
