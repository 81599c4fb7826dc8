/*
 * Creates SCTP chunk objects from raw bytes by choosing a chunk class and calling that class's
 * static newInstance(byte[], int, int) through reflection. The class comes from
 * PacketFactoryPropertiesLoader: by chunk type in one overload, or the unknown-chunk class in the
 * other. A single shared instance serves all callers.
 */
package org.pcap4j.packet.factory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.pcap4j.packet.IllegalRawDataException;
import org.pcap4j.packet.IllegalSctpChunk;
import org.pcap4j.packet.SctpPacket;
import org.pcap4j.packet.namednumber.SctpChunkType;

public final class PropertiesBasedSctpChunkFactory
    implements PacketFactory<SctpPacket.SctpChunk, SctpChunkType> {

  private static final PropertiesBasedSctpChunkFactory a =
      new PropertiesBasedSctpChunkFactory();

  private PropertiesBasedSctpChunkFactory() {}

  /** @return the instance. */
  public static PropertiesBasedSctpChunkFactory getInstance() {
    return a;
  }

  @Override
  public SctpPacket.SctpChunk newInstance(byte[] rawData, int offset, int length, SctpChunkType number) {
    // getTargetClass runs first, so a null type throws "number: null" even before rawData is
    // checked.
    return newInstance(rawData, offset, length, getTargetClass(number));
  }

  @Override
  public SctpPacket.SctpChunk newInstance(byte[] rawData, int offset, int length) {
    return newInstance(rawData, offset, length, getTargetClass());
  }

  @SuppressWarnings("unchecked")
  public SctpPacket.SctpChunk newInstance(
      byte[] rawData, int offset, int length, Class<? extends SctpPacket.SctpChunk> dataClass) {

    // Offset and length are not checked here; they go unchanged to the chosen class.
    if (rawData == null || dataClass == null) {
      StringBuilder sb = new StringBuilder(50);
      sb.append("rawData: ").append(rawData).append(" dataClass: ").append(dataClass);
      throw new NullPointerException(sb.toString());
    }

    try {
      Method newInstanceMethod =
          dataClass.getMethod(
              "newInstance", new Class[] {byte[].class, int.class, int.class} // parameterTypes
              );
      // The null receiver means the target method must be static.
      return (SctpPacket.SctpChunk)
          newInstanceMethod.invoke(
              null, // obj
              rawData, offset, length);
    } catch (SecurityException e) {
      throw new IllegalStateException(e);
    } catch (NoSuchMethodException e) {
      throw new IllegalStateException(e);
    } catch (IllegalArgumentException e) {
      throw new IllegalStateException(e);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    } catch (InvocationTargetException e) {
      // Bytes that the chunk class rejects as malformed are not an error here: the same range is
      // wrapped as an IllegalSctpChunk. Any other failure inside becomes IllegalArgumentException,
      // while lookup and access failures above become IllegalStateException.
      if (e.getTargetException() instanceof IllegalRawDataException) {
        return IllegalSctpChunk.newInstance(rawData, offset, length);
      } else {
        throw new IllegalArgumentException(e);
      }
    }
  }

  @Override
  public Class<? extends SctpPacket.SctpChunk> getTargetClass(SctpChunkType number) {
    if (number == null) {
      throw new NullPointerException("number: " + number);
    }

    return PacketFactoryPropertiesLoader.getInstance().getSctpChunkClass(number);
  }

  @Override
  public Class<? extends SctpPacket.SctpChunk> getTargetClass() {
    return PacketFactoryPropertiesLoader.getInstance().getUnknownSctpChunkClass();
  }
}
