// Stand-in for part of Hawk 1.x (com.orhanobut:hawk), not served by Maven Central: the encryption
// applied to an entry's text before it is stored, and undone when it is read.
package com.orhanobut.hawk;

interface Encryption {

  String encrypt(String value) throws Exception;

  String decrypt(String value) throws Exception;
}
