// Stand-in for the Getui push SDK (com.igexin.sdk, not served): the result of a command sent to the
// push service (the app only receives the type; this stand-in sends no commands).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
