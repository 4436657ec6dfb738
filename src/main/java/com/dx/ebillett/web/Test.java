/*
 * Times how long it takes to build a security handler from the zip file at a relative Windows path
 * and produce one password, then prints ten passwords generated from current-millisecond seeds
 * about a second apart.
 */
package com.dx.ebillett.web;

import com.dx.common.IOUtil;
import com.dx.db.DBSecurityHandlerFactory;
import com.dx.db.SecurityHandler;

public class Test {
    public static void main(String args[]) throws Exception {
        long now = System.currentTimeMillis();
        SecurityHandler handler = new DBSecurityHandlerFactory(IOUtil.readFile("..\\dbsecurity\\dbsecurity.zip")).getHandler();
        handler.getPassword(String.valueOf(System.currentTimeMillis()));
        long diff = System.currentTimeMillis() - now;
        System.out.printf("Got handler and generated passord in %dms\n", diff);
        for(int i = 0; i < 10; i++) {
            String seed = String.valueOf(System.currentTimeMillis());
            System.out.printf("%s: %s\n", seed, handler.getPassword(seed));
            // No pause follows the last of the ten rounds.
            if(i < 9)
                Thread.sleep(1000);
        }


    }
}
