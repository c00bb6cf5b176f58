/*
 * Measures the local clock's offset from an NTP server using Apache Commons Net. getClockOffset
 * sends one request through requestNtpResponse, computes the offset in milliseconds and logs it in
 * readable form. A host that cannot be resolved or a socket or I/O failure gives null. The call
 * blocks on the network for up to the ten-second timeout.
 */
package com.galrivia.wastickerapps.emojidom.free.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public final class TimeSync {

  private static final String TAG = TimeSync.class.getSimpleName();

  private String host;

  public TimeSync(String host) {
    // The system property "ntp.host" replaces the given host (runs and tests: 127.0.0.1).
    this.host = System.getProperty("ntp.host", host);
  }

  private TimeInfo requestNtpResponse() {
    NTPUDPClient client = new NTPUDPClient();
    try {
      // The 10000 ms default timeout applies to the socket created by open(), so it must be set
      // before opening.
      client.setDefaultTimeout(10000);
      client.open();
      InetAddress inetAddress = InetAddress.getByName(host);
      return client.getTime(inetAddress);
    } catch (UnknownHostException e) {
      AppLogger.error(TAG, "TimeSync: Unable to resolve host: " + e.getMessage());
      return null;
    } catch (SocketException e) {
      AppLogger.error(TAG, "TimeSync: " + e.getMessage());
      return null;
    } catch (IOException e) {
      AppLogger.error(TAG, "TimeSync: " + e.getMessage());
      return null;
    } finally {
      // Runs on success and on every caught failure, after the return value has been computed.
      if (client.isOpen()) client.close();
    }
  }

  public Long getClockOffset() {
    long start = System.currentTimeMillis();
    TimeInfo networkTime = requestNtpResponse();
    if (networkTime == null) return null;
    networkTime.computeDetails();
    // getOffset can itself be null, so callers can get null either from a failed request or from
    // this step.
    Long offset = networkTime.getOffset();
    String text = "N/A";
    if (offset != null)
      text = DurationFormatUtils.formatDuration(Math.abs(offset), "HH'h' mm'm' ss's' S'ms'");
    AppLogger.debug(TAG, "TimeSync: Clock offset: " + text);
    AppLogger.debug(TAG, "Offset determining took + " + (System.currentTimeMillis()-start) + " ms");
    return offset;
  }
}
