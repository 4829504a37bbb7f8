// Plain stand-in for the Umeng update SDK (com.umeng): the description of an update, never filled
// here since no update is ever offered.
package com.umeng.update;

public class UpdateResponse {
}
