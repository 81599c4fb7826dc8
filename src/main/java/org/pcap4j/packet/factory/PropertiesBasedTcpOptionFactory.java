/*
 * Creates TCP option objects from raw bytes by choosing an option class and calling that class's
 * static newInstance(byte[], int, int) through reflection. The class comes from
 * PacketFactoryPropertiesLoader: by option kind in one overload, or the unknown-option class in
 * the other. A single shared instance serves all callers.
 */
package org.pcap4j.packet.factory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.pcap4j.packet.IllegalRawDataException;
import org.pcap4j.packet.IllegalTcpOption;
import org.pcap4j.packet.TcpPacket;
import org.pcap4j.packet.namednumber.TcpOptionKind;

public final class PropertiesBasedTcpOptionFactory
    implements PacketFactory<TcpPacket.TcpOption, TcpOptionKind> {

  private static final PropertiesBasedTcpOptionFactory a =
      new PropertiesBasedTcpOptionFactory();

  private PropertiesBasedTcpOptionFactory() {}

  /** @return the instance. */
  public static PropertiesBasedTcpOptionFactory getInstance() {
    return a;
  }

  @Override
  public TcpPacket.TcpOption newInstance(byte[] rawData, int offset, int length, TcpOptionKind number) {
    // getTargetClass runs first, so a null kind throws " number: null" before rawData is looked
    // at.
    return newInstance(rawData, offset, length, getTargetClass(number));
  }

  @Override
  public TcpPacket.TcpOption newInstance(byte[] rawData, int offset, int length) {
    return newInstance(rawData, offset, length, getTargetClass());
  }

  @SuppressWarnings("unchecked")
  public TcpPacket.TcpOption newInstance(
      byte[] rawData, int offset, int length, Class<? extends TcpPacket.TcpOption> dataClass) {

    // Offset and length pass through unchecked; bounds are left to the chosen class.
    if (rawData == null || dataClass == null) {
      StringBuilder sb = new StringBuilder(40);
      sb.append("rawData: ").append(rawData).append(" dataClass: ").append(dataClass);
      throw new NullPointerException(sb.toString());
    }

    try {
      Method newInstanceMethod =
          dataClass.getMethod(
              "newInstance", new Class[] {byte[].class, int.class, int.class} // parameterTypes
              );
      // Invoking with a null receiver requires the looked-up method to be static.
      return (TcpPacket.TcpOption)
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
      // Malformed bytes yield an IllegalTcpOption over the same range instead of an exception.
      // Other failures thrown by the target become IllegalArgumentException, while reflection
      // lookup or access failures above become IllegalStateException.
      if (e.getTargetException() instanceof IllegalRawDataException) {
        return IllegalTcpOption.newInstance(rawData, offset, length);
      } else {
        throw new IllegalArgumentException(e);
      }
    }
  }

  @Override
  public Class<? extends TcpPacket.TcpOption> getTargetClass(TcpOptionKind number) {
    if (number == null) {
      throw new NullPointerException(" number: " + number);
    }

    return PacketFactoryPropertiesLoader.getInstance().getTcpOptionClass(number);
  }

  @Override
  public Class<? extends TcpPacket.TcpOption> getTargetClass() {
    return PacketFactoryPropertiesLoader.getInstance().getUnknownTcpOptionClass();
  }
}
