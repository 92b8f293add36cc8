package com.elbelio.mollier_h_x.model;

import android.content.Context;
import android.graphics.Color;

import androidx.fragment.app.FragmentManager;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elbelio.mollier_h_x.R;
import com.elbelio.mollier_h_x.dialogs.HintDialogFragment;
import com.elbelio.mollier_h_x.dialogs.InvalidUserInputDialogFragment;
import com.elbelio.mollier_h_x.helper.AirTransitionCoordinate;
import com.elbelio.mollier_h_x.helper.AirTransitionsVOComparator;
import com.elbelio.mollier_h_x.physics.AirConfiguration;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

/**
 * Ein Luftstrom ist ein Zug an Aneinandergereihten AirTransitions.
 * Ein airflow wird in einer Datenbank persistiert.
 */

@DatabaseTable
@XStreamAlias("airFlow")
public class AirFlowVO implements Serializable
{

  private static final long serialVersionUID = 1L;


  @DatabaseField ( generatedId = true )
  @XStreamOmitField
  private int _id;

  @DatabaseField
  private String airFlowID;

  /**
   * foreignAutoRefresh makes ORMLite load the DiagramVO whenever this row is read. Like _id, the
   * field is left out of XStream output.
   */
  @DatabaseField ( foreign = true, foreignAutoRefresh = true )
  @XStreamOmitField
  private DiagramVO diagram;

  /**
   * Not a database column, so ORMLite never stores it.
   */
  private String diagramID;

  @DatabaseField
  private String name;

  @DatabaseField
  private int selected;

  /**
   * Farbe in RGB-Werten, gespeichert als drei Float-Werte (0-1)
   */
  @DatabaseField
  private float colorR = 1f;
  @DatabaseField
  private float colorG = 0f;
  @DatabaseField
  private float colorB = 0f;


  // Liste mit allen Übergängen für diese Air
  @ForeignCollectionField ( eager = true )
  private ForeignCollection<AirTransitionsVO> airTransitions;


  ArrayList< AirTransitionCoordinate > renderData = new ArrayList<AirTransitionCoordinate>();
  /**
   * Starts false, so getRenderData returns an empty list until setAirTransitions or
   * setNewRenderDataIsNeeded marks the data stale.
   */
  private boolean newRenderDataIsNeeded = false;


  public int get_id()
  {
    return _id;
  }


  public void set_id( int _id )
  {
    this._id = _id;
  }


  public String getAirFlowID()
  {
    return airFlowID;
  }


  public void setAirFlowID( String airFlowID )
  {
    this.airFlowID = airFlowID;
  }


  public int getColor()
  {
    // Channels are scaled back to 0–255 and rounded, so 0.5 becomes 128.
    return Color.rgb(Math.round(colorR * 255), Math.round(colorG * 255),Math.round(colorB * 255));
  }


  public void setColor( int color )
  {
    colorR = Color.red( color )/255f;
    colorG = Color.green( color )/255f;
    colorB = Color.blue( color )/255f;
    // A full channel would otherwise be stored as exactly 1. It is kept at 0.9999 instead, and
    // getColor still returns 255 for it, since 0.9999 · 255 = 254.97 rounds to 255.
    if( colorR == 1 ) colorR = 0.9999f;
    if( colorG == 1 ) colorG = 0.9999f;
    if( colorB == 1 ) colorB = 0.9999f;
  }

  public float getColorR()
  {
    return colorR;
  }


  public void setColorR( float colorR )
  {
    this.colorR = colorR;
  }


  public float getColorG()
  {
    return colorG;
  }


  public void setColorG( float colorG )
  {
    this.colorG = colorG;
  }


  public float getColorB()
  {
    return colorB;
  }


  public void setColorB( float colorB )
  {
    this.colorB = colorB;
  }


  public String getName()
  {
    return name;
  }


  public void setName( String name )
  {
    this.name = name;
  }


  public int isSelected()
  {
    return selected;
  }


  public void setSelected( int selected )
  {
    this.selected = selected;
  }


  public DiagramVO getDiagram()
  {
    return diagram;
  }


  public void setDiagram( DiagramVO diagram )
  {
    this.diagram = diagram;
  }


  public ForeignCollection< AirTransitionsVO > getAirTransitions()
  {
    return airTransitions;
  }


  public void setAirTransitions( ForeignCollection< AirTransitionsVO > airTransitions )
  {
    this.airTransitions = airTransitions;
    // Replacing the transitions invalidates the cached render data.
    setNewRenderDataIsNeeded();
  }


  public void setNewRenderDataIsNeeded()
  {
    newRenderDataIsNeeded = true;
  }


  public ArrayList< AirTransitionCoordinate > getRenderData( DiagramVO diagram )
  {
    // Recomputes only when the data is marked stale. Otherwise the same cached list instance is
    // returned, so every caller shares it and sees later rebuilds.
    if( newRenderDataIsNeeded ) {
      renderData.clear();
      updateRenderData( diagram );
    }

    return renderData;
  }


  public void updateRenderData( DiagramVO diagram )
  {
    // Does not clear renderData itself, so results are appended to whatever it already holds.
    // getRenderData clears it first.
    updateRenderData( diagram, null, null );
  }

  /**
   *
   * @param diagram das Diagramm, dessen Graph-Konfiguration (Luftdruck, Durchfluss) verwendet wird
   * @param parentContext wenn diese Methode aus einem Fragment aufgerufen wird, den Kontext -
   *  ansonsten null. Er wird für Warnhinweise verwendet
   * @param fragmentManager wenn diese Methode aus einem Fragment aufgerufen wird, den
   *   fragmentManager - ansonsten null. Er wird für Warnhinweise verwendet
   */
  public void updateRenderData( DiagramVO diagram, Context parentContext, FragmentManager fragmentManager )
  {
    // ohne airTransitions gibt es nichts zu berechnen
    if( airTransitions == null ) return;
    // Returning early here leaves newRenderDataIsNeeded set, so getRenderData tries again on every
    // call.
    if( airTransitions.size() == 0 ) return;


    // Air Transitionen in sortierte Liste umwandeln
    ArrayList<AirTransitionsVO> sortedList = new ArrayList<AirTransitionsVO>( airTransitions );
    // Order matters. Every case except the static and rotor types reads prevTransitionCoordinate,
    // so the first entry after sorting must be a static or rotor transition, or that read throws
    // NullPointerException.
    Collections.sort( sortedList, new AirTransitionsVOComparator() );

    // Iteration über alle airTransitions und dabei aktuelle AirTransition-Daten und Air-Daten berücksichtigen
    AirTransitionCoordinate prevTransitionCoordinate = null;
    AirTransitionsVO prevTransition = null;
    for( int i = 0; i < sortedList.size(); i++ ) {
      AirTransitionsVO transition = sortedList.get(i);

      AirTransitionCoordinate transitionCoordinate = null;
      switch( transition.getType() ) {
        case AirTransitionStaticTempAndHumidityType:
          transitionCoordinate = new AirTransitionCoordinate();
          transitionCoordinate.x = transition.getSpecificHumidity();
          transitionCoordinate.y = transition.getTemperature();
          break;

        case AirTransitionHeatingType:
          // Heating keeps the previous point's x; only the temperature changes.
          transition.setSpecificHumidity( prevTransitionCoordinate.x );
          AirConfiguration airConfigurationHeating = new AirConfiguration();
          // The configured air pressure is multiplied by 100 before use, so 1013.25 becomes
          // 101325.
          airConfigurationHeating.mAirPressure = diagram.getGraphConfiguration().getAirPressure() *100f;
          airConfigurationHeating.mTemperature = transition.getTemperature();
          transition.setSpecificEnthalpy( airConfigurationHeating.calculateEnthalpy( transition.getSpecificHumidity() ) );
          transition.setRelativeHumidity( airConfigurationHeating.calculateRelativeHumidity( transition.getSpecificHumidity() ) );

          transitionCoordinate = new AirTransitionCoordinate();
          transitionCoordinate.x = transition.getSpecificHumidity();
          transitionCoordinate.y = transition.getTemperature();
          break;

        case AirTransitionIsothermicHumidificationType:
          AirConfiguration airConfigurationIsothermic = new AirConfiguration();
          airConfigurationIsothermic.mAirPressure = diagram.getGraphConfiguration().getAirPressure() *100f;
          airConfigurationIsothermic.mTemperature = transition.getTemperature();
          transition.setRelativeHumidity( airConfigurationIsothermic.calculateRelativeHumidity( transition.getSpecificHumidity() ) );

          // über 100% relativer Feuchte wird auf die Sättigungsfeuchte begrenzt
          if( transition.getRelativeHumidity() > 1.0f ) {
            transition.setRelativeHumidity( 1f );
            // Above saturation, x is cut back to the saturation value at this temperature.
            transition.setSpecificHumidity( airConfigurationIsothermic.calculateSpecificHumidity( 1f ) );
          }
          transition.setSpecificEnthalpy( airConfigurationIsothermic.calculateEnthalpy( transition.getSpecificHumidity() ) );

          // dargestellt wird der Punkt auf der Temperatur des vorherigen Punktes
          transitionCoordinate = new AirTransitionCoordinate();
          transitionCoordinate.x = transition.getSpecificHumidity();
          // The point is drawn at the previous temperature, while the stored temperature stays the
          // transition's own.
          transitionCoordinate.y = prevTransitionCoordinate.y;
          break;

        case AirTransitionCoolingType:
          transition.setSpecificHumidity( prevTransitionCoordinate.x );

          AirConfiguration airConfigurationCooling = new AirConfiguration();
          airConfigurationCooling.mAirPressure = diagram.getGraphConfiguration().getAirPressure() *100f;
          airConfigurationCooling.mTemperature = transition.getTemperature();
          transition.setRelativeHumidity( airConfigurationCooling.calculateRelativeHumidity( transition.getSpecificHumidity() ) );

          if( transition.getRelativeHumidity() > 1.0f ) {
            // es tritt der Fall ein, dass die relative Feuchte größer > 100% ist, also den Grenzbereich
            // überschreitet.
            // Dazu steigen wir ausgehend von der Wunsch-Temperatur solange auf, bis die relative
            // Feuchte unter 0.8 fällt
            airConfigurationCooling.mTemperature = transition.getTemperature();
            // Terminates only if relative humidity falls as the temperature rises. Each step is
            // 0.01, so climbing 5 K takes 500 iterations.
            while( airConfigurationCooling.calculateRelativeHumidity( transition.getSpecificHumidity() )
                    >= 0.80f ) {
              airConfigurationCooling.mTemperature += 0.01f;
            }
            // Wenn die gefundene Temperatur größer ist als die Temperatur des Vorpunktes, dann diese nehmen
            if( airConfigurationCooling.mTemperature > prevTransitionCoordinate.y ) {
              airConfigurationCooling.mTemperature = prevTransitionCoordinate.y;
            }
            // Startpunkt der Kurve bei der ermittelten Temperatur
            AirTransitionCoordinate initialCooling100Percent = new AirTransitionCoordinate(
                    transition.getSpecificHumidity(), airConfigurationCooling.mTemperature, false
            );
            // The start point goes in before the curve points so the rendered path begins at it.
            renderData.add( initialCooling100Percent );


            // Jetzt nehmen wir die Temperatur der Kühlung und steigen mit der Temperatur in 0,2-Schritten
            // entlang der relativen Luftfeuchte 1 auf
            // Für den Übergang benötigen wir die originale Temperatur, da diese noch nicht verändert wurde
            airConfigurationCooling.mTemperature = transition.getTemperature();
            float maxHumidity = airConfigurationCooling.calculateSpecificHumidity( 1f );
            // The saturation walk stops one unit of x below the previous point. With a previous x
            // of 12 it ends once x reaches 11.
            float maxX = prevTransitionCoordinate.x - 1f;
            ArrayList< AirTransitionCoordinate > listAirTransitionsForCompensationLine = new ArrayList<AirTransitionCoordinate>();
            // The condition is checked before each step but the point is added after it. The last
            // list entry is therefore the first one that reaches maxX or drops to zero or below.
            // xTmp > 0 stops the walk once calculateSpecificHumidity no longer returns a positive
            // value.
            for( float xTmp = maxHumidity; xTmp < maxX && xTmp > 0; xTmp = airConfigurationCooling.calculateSpecificHumidity( 1f ) ) {
              airConfigurationCooling.mTemperature += 0.2f;
              xTmp = airConfigurationCooling.calculateSpecificHumidity( 1f );
              AirTransitionCoordinate tmp = new AirTransitionCoordinate( xTmp, airConfigurationCooling.mTemperature, false );
              listAirTransitionsForCompensationLine.add( tmp );
            }
            // die Bezierkurve zwischen den Punkten anlegen. Sofern wir Punkte in der Liste haben
            if( listAirTransitionsForCompensationLine.size() > 0 ) {
              // liegt der letzte Punkt im Ursprung, wird stattdessen der Zielpunkt angehängt
              AirTransitionCoordinate lastPoint = listAirTransitionsForCompensationLine.get(
                      listAirTransitionsForCompensationLine.size() - 1 );
              if( lastPoint.x == 0 && lastPoint.y == 0 ) {
                AirTransitionCoordinate tmp = new AirTransitionCoordinate(
                        transition.getSpecificHumidity(), transition.getTemperature(), false
                );
                listAirTransitionsForCompensationLine.add( tmp );
              }
              else {
                // The curve from the start point to the last walk point is limited to 100 %
                // relative humidity.
                addBezierToRenderData( initialCooling100Percent, lastPoint, 1f, diagram );
              }
            }
            // nun kommen die punkte rückwärts auf die renderliste
            for( int j = listAirTransitionsForCompensationLine.size() - 1; j >= 0; j-- ) {
              renderData.add( listAirTransitionsForCompensationLine.get(j) );
            }

            // Endpunkt auf der Sättigungslinie bei der Wunsch-Temperatur
            AirTransitionCoordinate lastPointOnWall = new AirTransitionCoordinate(
                    maxHumidity, transition.getTemperature()
            );
            renderData.add( lastPointOnWall );

            // The result is stored as saturated air at the target temperature.
            transition.setSpecificHumidity( maxHumidity );
            transition.setRelativeHumidity( 1f );
            airConfigurationCooling.mTemperature = transition.getTemperature();
            // wir wurden durch diesen Fall gezwungen, die Luft auf Kondensations-Temperatur
            // zu kühlen. Wenn wir neue Daten anlegen, dann sollten wir den Anwender auf
            // die Wassermenge hinweisen, welche wir gewonnen haben
            if( transition.isNewTransition() ) {
              // The condensed amount is the drop in x. A previous x of 12 and a result of 9 give
              // 3, which is passed to the hint text together with ten times that value, 30.
              float waterInG = prevTransitionCoordinate.x - transition.getSpecificHumidity();
              // Das können wir nur tun, wenn wir einen Context und einen FragmentManager besitzen
              if( parentContext != null & fragmentManager != null ) {
                // Shown only for newly created transitions and only when both context and fragment
                // manager exist, so recalculating stored flows shows no dialog.
                HintDialogFragment.create(
                        parentContext.getString( R.string.hint_cooling_condensation,
                                waterInG, waterInG * 10 ) ).show( fragmentManager, "dialog_update_airflow" );
              }
            }
          }
          transition.setSpecificEnthalpy( airConfigurationCooling.calculateEnthalpy( transition.getSpecificHumidity() ) );

          transitionCoordinate = new AirTransitionCoordinate();
          transitionCoordinate.x = transition.getSpecificHumidity();
          transitionCoordinate.y = transition.getTemperature();

          break;

        case AirTransitionAdiabaticHumidificationType:
          float maxTemp = prevTransitionCoordinate.y;
          float minTemp = transition.getTemperature();
          // Example: a previous point at 30 and a target of 20 give t2_Delta = 4, so x rises by 4
          // over the previous x.
          float t2_Delta = ( maxTemp - minTemp ) * 0.4f;
          float newHumidity = prevTransitionCoordinate.x + t2_Delta;
          transition.setSpecificHumidity( newHumidity );

          AirConfiguration airConfigurationAdiabatic = new AirConfiguration();
          airConfigurationAdiabatic.mAirPressure = diagram.getGraphConfiguration().getAirPressure() *100f;
          airConfigurationAdiabatic.mTemperature = transition.getTemperature();
          transition.setRelativeHumidity( airConfigurationAdiabatic.calculateRelativeHumidity( transition.getSpecificHumidity() ) );

          // Wenn wir über Rh 1.0 sind, wird die Temperatur bei gleicher Enthalpie erhöht,
          // bis Rh nicht mehr über 1.0 liegt
          if( transition.getRelativeHumidity() > 1.0f ) {
            // The enthalpy is taken at the original point and held for the loop below; only
            // temperature and x change.
            float tmpTemperature = transition.getTemperature();
            float tmpRH = transition.getRelativeHumidity();
            float tmpHumidity = transition.getSpecificHumidity();
            float enthalpy = airConfigurationAdiabatic.calculateEnthalpy( transition.getSpecificHumidity() );
            while( tmpRH > 1.0f ) {
              tmpTemperature += 0.01f;
              // Solves h = 1.006·t + x·(2501.6 + 1.86·t)/1000 for x while h stays fixed. Example:
              // h = 50 and t = 20 give (50 − 20.12) / 2538.8 · 1000 ≈ 11.77.
              tmpHumidity = (float) ( ( enthalpy - ( 1.006 * tmpTemperature ) )/( ( 1.86 * tmpTemperature ) + 2501.6 )
                      * Math.pow( 10, 3 ) );
              airConfigurationAdiabatic.mTemperature = tmpTemperature;
              tmpRH = airConfigurationAdiabatic.calculateRelativeHumidity( tmpHumidity );
            }
            // Speichern der neuen Werte an das transition-Objekt
            transition.setSpecificHumidity( tmpHumidity );
            transition.setTemperature( tmpTemperature );
            transition.setRelativeHumidity( tmpRH );
            transition.setSpecificEnthalpy( enthalpy );
            // Wenn wir neue Daten anlegen, dann weisen wir den Anwender auf die neue Temperatur hin.
            // Das geht nur mit Context und FragmentManager
            if( transition.isNewTransition() & parentContext != null & fragmentManager != null ) {
              // Wir zeigen den Dialog an
              InvalidUserInputDialogFragment
                      .create( parentContext.getString( R.string.error_validation_humidify_adiabatic_humidity,
                              transition.getTemperature() ) )
                      .show( fragmentManager, "dialog_update_airflow" );
            }
          }
          else {
            // ansonsten einfach den Enthalpiewert und RH neu berechnen
            transition.setSpecificEnthalpy( airConfigurationAdiabatic.calculateEnthalpy( transition.getSpecificHumidity() ) );
            airConfigurationAdiabatic = new AirConfiguration();
            airConfigurationAdiabatic.mAirPressure = diagram.getGraphConfiguration().getAirPressure() *100f;
            airConfigurationAdiabatic.mTemperature = transition.getTemperature();
            transition.setSpecificEnthalpy( airConfigurationAdiabatic.calculateEnthalpy( transition.getSpecificHumidity() ) );
            transition.setRelativeHumidity( airConfigurationAdiabatic.calculateRelativeHumidity( transition.getSpecificHumidity() ) );
          }

          transitionCoordinate = new AirTransitionCoordinate();
          transitionCoordinate.x = transition.getSpecificHumidity();
          transitionCoordinate.y = transition.getTemperature();
          break;


        case AirTransitionCoolDryingType:
          // Kühlentfeuchtung:
          // wir gehen vom X-Werte des vorherigen Punktes aus
          transition.setSpecificHumidity( prevTransitionCoordinate.x );
          // die gewünschte relative Feuchte dieses Übergangs merken
          float dryingRH = transition.getRelativeHumidity();
          AirConfiguration airConfigurationCoolDry = new AirConfiguration();
          airConfigurationCoolDry.mAirPressure = diagram.getGraphConfiguration().getAirPressure() *100f;
          airConfigurationCoolDry.mTemperature = transition.getTemperature();
          transition.setRelativeHumidity( airConfigurationCoolDry.calculateRelativeHumidity( transition.getSpecificHumidity() ) );
          airConfigurationCoolDry.mTemperature = transition.getTemperature();
          // Temperatur erhöhen, bis die relative Feuchte um mehr als 0.2 unter der gewünschten liegt
          for( float rhTmp = dryingRH; rhTmp >= dryingRH - 0.2f && rhTmp != Float.POSITIVE_INFINITY; rhTmp = airConfigurationCoolDry.calculateRelativeHumidity( transition.getSpecificHumidity() ) ) {
            airConfigurationCoolDry.mTemperature += 0.01f;
          }
          // Wenn die gefundene Temperatur größer ist als die Temperatur des Vorpunktes, dann diese nehmen
          if( airConfigurationCoolDry.mTemperature > prevTransitionCoordinate.y ) {
            airConfigurationCoolDry.mTemperature = prevTransitionCoordinate.y;
          }

          AirTransitionCoordinate firstTransitionCooledDry = new AirTransitionCoordinate(
                  transition.getSpecificHumidity(), airConfigurationCoolDry.mTemperature, false
          );
          renderData.add( firstTransitionCooledDry );

          airConfigurationCoolDry.mTemperature = transition.getTemperature();
          float maxHumidityCoolDry = airConfigurationCoolDry.calculateSpecificHumidity( dryingRH );
          float maxXCoolDry = prevTransitionCoordinate.x - 1f;
          ArrayList<AirTransitionCoordinate> listAirTransitionsForCompensationLineCoolDry =
                  new ArrayList<AirTransitionCoordinate>();
          // Same walk as in the cooling case, but along the curve of dryingRH instead of
          // saturation.
          for( float xTmp = maxHumidityCoolDry; xTmp < maxXCoolDry && xTmp > 0; xTmp = airConfigurationCoolDry.calculateSpecificHumidity( dryingRH ) ) {
            airConfigurationCoolDry.mTemperature += 0.2f;
            xTmp = airConfigurationCoolDry.calculateSpecificHumidity( dryingRH );
            AirTransitionCoordinate tmp = new AirTransitionCoordinate( xTmp, airConfigurationCoolDry.mTemperature, false );
            listAirTransitionsForCompensationLineCoolDry.add( tmp );
          }
          // die Bezierkurve zwischen den Punkten anlegen. Sofern wir Punkte in der Liste haben
          if( listAirTransitionsForCompensationLineCoolDry.size() > 0 ) {
            // liegt der letzte Punkt im Ursprung, wird stattdessen der Zielpunkt angehängt
            AirTransitionCoordinate lastPoint = listAirTransitionsForCompensationLineCoolDry.get(
                    listAirTransitionsForCompensationLineCoolDry.size() - 1 );
            if( lastPoint.x == 0 && lastPoint.y == 0 ) {
              AirTransitionCoordinate tmp = new AirTransitionCoordinate(
                      transition.getSpecificHumidity(), transition.getTemperature(), false
              );
              listAirTransitionsForCompensationLineCoolDry.add( tmp );
            }
            else {
              // Curve points are limited to dryingRH instead of saturation.
              addBezierToRenderData( firstTransitionCooledDry, lastPoint, dryingRH, diagram );
            }
          }
          // nun kommen die punkte rückwärts auf die renderliste
          for( int j = listAirTransitionsForCompensationLineCoolDry.size() - 1; j >= 0; j-- ) {
            renderData.add( listAirTransitionsForCompensationLineCoolDry.get(j) );
          }

          // Endpunkt bei der gewünschten relativen Feuchte und der Wunsch-Temperatur
          AirTransitionCoordinate lastPointOnWallCoolDry = new AirTransitionCoordinate(
                  maxHumidityCoolDry, transition.getTemperature()
          );
          renderData.add( lastPointOnWallCoolDry );

          // The end state takes the x of dryingRH at the target temperature, not the previous x.
          transition.setSpecificHumidity( maxHumidityCoolDry );
          transition.setRelativeHumidity( dryingRH );
          airConfigurationCoolDry.mTemperature = transition.getTemperature();
          transition.setSpecificEnthalpy( airConfigurationCoolDry.calculateEnthalpy( transition.getSpecificHumidity() ) );

          transitionCoordinate = new AirTransitionCoordinate();
          transitionCoordinate.x = transition.getSpecificHumidity();
          transitionCoordinate.y = transition.getTemperature();
          break;

        case AirTransitionRotorHeatingType:
        case AirTransitionRotorDryingType:
          // Die Air transition ist bereits korrekt durch die werte gespeichert
          transitionCoordinate = new AirTransitionCoordinate();
          transitionCoordinate.x = transition.getSpecificHumidity();
          transitionCoordinate.y = transition.getTemperature();
          break;


        case AirTransitionMixingType:
          // gerade Linie vom vorherigen zum zu mischenden Punkt

          AirTransitionsVO mixPoint = sortedList.get( transition.getIndex() - 3 );
          AirTransitionCoordinate fromMixRen = new AirTransitionCoordinate( mixPoint.getSpecificHumidity(), mixPoint.getTemperature(), false );
          renderData.add( fromMixRen );


          // Mischpunkt auf der Linie zwischen vorherigem Punkt und Mischpunkt anhand des Mischanteils bestimmen
          float tempToMix = mixPoint.getTemperature() - prevTransitionCoordinate.y;
          float xToMix = mixPoint.getSpecificHumidity() - prevTransitionCoordinate.x;
          float tempToMixSquared = tempToMix * tempToMix;
          float lineLenght = (float) Math.sqrt( ( xToMix *xToMix ) + tempToMixSquared );
          float newMixLineLength = lineLenght - (lineLenght*transition.getMixingPercentage() / 100);
          // Two points at the same place give a zero length, and the same x a zero xSegment; the
          // angle is then 90° (xSegment may round to just below 0), so the mixed point stays on the
          // line from the previous one.
          float tempSegment = lineLenght == 0 ? 0 : tempToMixSquared / lineLenght;
          float xSegment = lineLenght - tempSegment;
          float slope = xSegment <= 0 ? Float.POSITIVE_INFINITY : (float) Math.sqrt( tempSegment * xSegment ) / xSegment;
          float angle = (float) Math.atan( slope );
          // The trigonometry reduces to tempMix = newMixLineLength · |tempToMix| / lineLenght and,
          // on the next lines, xMix = newMixLineLength · |xToMix| / lineLenght. Example: previous
          // point (8, 20), mixPoint (4, 30), 25 % mixing: lineLenght ≈ 10.77, newMixLineLength ≈
          // 8.08, tempMix = 7.5 and xMix = 3, so the result is (5, 27.5), 75 % of the way from the
          // previous point to mixPoint.
          float sinAngle = (float) Math.cos( 1.5707964f - angle );
          float tempMix = sinAngle * newMixLineLength;



          float xMix = (float) Math.sqrt( (( ( newMixLineLength *newMixLineLength) - (( tempMix *tempMix) )) ));

          xMix = xToMix >= 0 ? prevTransitionCoordinate.x + xMix : prevTransitionCoordinate.x - xMix;
          tempMix = tempToMix >= 0 ? prevTransitionCoordinate.y + tempMix : prevTransitionCoordinate.y - tempMix;
          transitionCoordinate = new AirTransitionCoordinate( xMix, tempMix, false );

          // wir erzeugen die AirConfiguration
          AirConfiguration airConfigurationMixing = new AirConfiguration();
          airConfigurationMixing.mAirPressure = diagram.getGraphConfiguration().getAirPressure() *100f;
          airConfigurationMixing.mTemperature = transitionCoordinate.y;
          float mixRH = airConfigurationMixing.calculateRelativeHumidity( transitionCoordinate.x );
          transition.setTemperature( transitionCoordinate.y );
          transition.setSpecificHumidity( transitionCoordinate.x );
          transition.setRelativeHumidity( airConfigurationMixing.calculateRelativeHumidity( transitionCoordinate.x ) );
          transition.setSpecificEnthalpy( airConfigurationMixing.calculateEnthalpy( transition.getSpecificHumidity() ) );

          if( mixRH > 1f ) {
            AirTransitionCoordinate coordinate = new AirTransitionCoordinate( transition.getSpecificHumidity(), transition.getTemperature(), false );

            // Wenn wir über Rh 1.0 sind, wird die Temperatur bei gleicher Enthalpie erhöht,
            // bis Rh nicht mehr über 1.0 liegt
            float tmpTemperature = transition.getTemperature();
            float tmpRH = transition.getRelativeHumidity();
            float tmpHumidity = transition.getSpecificHumidity();
            float enthalpy = airConfigurationMixing.calculateEnthalpy( transition.getSpecificHumidity() );
            while( tmpRH > 1.0f ) {
              tmpTemperature += 0.01f;
              // Same inversion as in the adiabatic case. x is recomputed at each temperature so
              // the enthalpy stays constant while the temperature rises in 0.01 steps.
              tmpHumidity = (float) ( ( enthalpy - ( 1.006 * tmpTemperature ) )/( ( 1.86 * tmpTemperature ) + 2501.6 )
                      * Math.pow( 10, 3 ) );
              airConfigurationMixing.mTemperature = tmpTemperature;
              tmpRH = airConfigurationMixing.calculateRelativeHumidity( tmpHumidity );
            }
            // Speichern der neuen Werte an das transition-Objekt
            transition.setSpecificHumidity( tmpHumidity );
            transition.setTemperature( tmpTemperature );
            transition.setRelativeHumidity( tmpRH );
            transition.setSpecificEnthalpy( enthalpy );

          }

          transitionCoordinate = new AirTransitionCoordinate();
          transitionCoordinate.x = transition.getSpecificHumidity();
          transitionCoordinate.y = transition.getTemperature();

          break;

        default:
          transitionCoordinate = null;
          break;
      }

      String name = transition.getName();
      // Unnamed transitions are labelled by their sorted position, so the third one becomes "3.".
      if( name == null )
        name = String.valueOf(i + 1) + ".";
      transitionCoordinate.name = name;

      if( transitionCoordinate != null ) {
        renderData.add( transitionCoordinate );
      }

      // Leistung aus der Enthalpie-Differenz zum vorherigen Übergang berechnen
      if( prevTransition != null )
        transition.setPower( AirConfiguration.calculatePowerForEnthalpy(
                prevTransition.getSpecificEnthalpy(),
                transition.getSpecificEnthalpy(),
                diagram.getGraphConfiguration().getThrougFlow()
        ));

      // letzte Koordinate merken
      prevTransitionCoordinate = transitionCoordinate;
      // prevTransition is updated only after the power step. Power therefore always uses the
      // enthalpy difference to the directly preceding sorted transition, and the first
      // transition's power is left untouched.
      prevTransition = transition;
    }

    // das renderData sind alle aktuellen daten.
    newRenderDataIsNeeded = false;

  }


  /**
   * Recomputes the power of each transition from the enthalpy difference to its predecessor and
   * the diagram's through flow, as the graph configuration does when the through flow changes,
   * and stores it. Mixing and static transitions keep theirs.
   */
  public void updateTransitionPowers( DiagramVO diagram )
  {
    if( airTransitions == null ) return;

    ArrayList<AirTransitionsVO> sortedList = new ArrayList<AirTransitionsVO>( airTransitions );
    Collections.sort( sortedList, new AirTransitionsVOComparator() );

    for( int i = 1; i < sortedList.size(); i++ ) {
      AirTransitionsVO transition = sortedList.get( i );
      if( transition.getType() == AirTransitionsVO.AirTransitionType.AirTransitionMixingType
              || transition.getType() == AirTransitionsVO.AirTransitionType.AirTransitionStaticTempAndHumidityType )
        continue;

      transition.setPower( AirConfiguration.calculatePowerForEnthalpy(
              sortedList.get( i - 1 ).getSpecificEnthalpy(),
              transition.getSpecificEnthalpy(),
              diagram.getGraphConfiguration().getThrougFlow()
      ));
      try {
        airTransitions.update( transition );
      } catch( SQLException e ) {
        Timber.e( e, "Error performing AirFlowVO updateTransitionPowers" );
      }
    }
  }


  /**
   * addBezierToRenderData fügt zwischen den AirTransitionCoordinates _from und _to
   * 20 Kurvenpunkte in renderData ein. Punkte, deren relative Feuchte über
   * maxRelativeHumidity liegt, werden auf diese relative Feuchte begrenzt.
   * @param _from Startpunkt der Kurve
   * @param _to Endpunkt der Kurve
   * @param maxRelativeHumidity maximale relative Feuchte der Kurvenpunkte
   * @param _diagram Diagramm, dessen Luftdruck verwendet wird
   */
  private void addBezierToRenderData( AirTransitionCoordinate _from, AirTransitionCoordinate _to,
                                      float maxRelativeHumidity, DiagramVO _diagram )
  {
    // Declared as a float so i / POINTS_IN_BEZIER divides in floating point. i runs from 1 to 20,
    // so _from itself is never added and the 20th point lands on _to.
    final float POINTS_IN_BEZIER = 20f;
    float xDelta = _from.x - _to.x;
    float yDelta = _from.y - _to.y;

    // wir erzeugen eine AirConfiguration, um die RH zu bestimmen
    AirConfiguration airConfigurationCooling = new AirConfiguration();
    airConfigurationCooling.mAirPressure = _diagram.getGraphConfiguration().getAirPressure() *100f;

    for( int i = 1; i <= POINTS_IN_BEZIER; i++ ) {

      // Together with the steps below, this puts curve point i at the quadratic Bézier parameter t
      // = i/20 with control point (_from.x, _to.y), as long as _from lies at or above and right of
      // _to. Example: _from (10, 30), _to (6, 20), i = 10 gives pivots (10, 25) and (8, 20),
      // lineLength = √29, curvePointDistance = √29/2, tempDiff = 2.5 and
      // ankathtedeHorizontalVerlorenverURSPRUNG = 1, so the point is (9, 22.5).
      AirTransitionCoordinate pivotPointVertical = new AirTransitionCoordinate( _from.x, _from.y - ( i * yDelta/POINTS_IN_BEZIER ) );
      AirTransitionCoordinate pivotPointHorizontal = new AirTransitionCoordinate( _from.x - ( i * xDelta/POINTS_IN_BEZIER ), _to.y );

      // Wir erzeugen eine gerade Linie zwischen pivot Vertikal und pivotHorizontal
      float lineHeight = pivotPointVertical.y - _to.y;
      float lineWidth = _from.x - pivotPointHorizontal.x;



      float lineHeightSquared = lineHeight * lineHeight;
      float lineLength = (float) Math.sqrt( ( lineWidth *lineWidth ) + lineHeightSquared );
      float curvePointDistance = lineLength - (lineLength*i/POINTS_IN_BEZIER);
      // nun im senkrechten Winkel (triangle) * curvePointDistance
      float heightSegment = lineHeightSquared / lineLength;
      float widthSegment = lineLength - heightSegment;
      float slope = (float) Math.sqrt( heightSegment * widthSegment ) / widthSegment;
      float angle = (float) Math.atan( slope );
      float complementaryAngle = 1.5707964f - angle;
      float sinAngle = (float) Math.cos( complementaryAngle );
      float tempDiff = sinAngle * curvePointDistance;
      float ankathtedeHorizontalVerlorenverURSPRUNG = (float) Math.sqrt( (  curvePointDistance * curvePointDistance ) - ( tempDiff * tempDiff ) );
      // nun wissen wir tempDifferenze und Ankathedte Horizontal Verlust (- am Ursprung verlorene
      // temperatur und -X-feuchte)
      // Diese fügen wir von unten links ein und so erhalten wir einen neuen Punkt im HX-Diagramm,
      // der einen Sektor der Kurve darstellt.
      float curvePointX = pivotPointHorizontal.x + ankathtedeHorizontalVerlorenverURSPRUNG;
      float curvePointY = _to.y + tempDiff;
      AirTransitionCoordinate curvePoint = new AirTransitionCoordinate(
              curvePointX,
              curvePointY );
      // Jetzt stellen wir noch sicher, dass dieser Punkt nicht über der maximalen relativen Feuchte liegt
      airConfigurationCooling.mTemperature = curvePoint.y;
      // Points above maxRelativeHumidity are replaced. At maxRelativeHumidity 1 the replacement
      // comes from calculateDewPoint and its x; otherwise it is the x of maxRelativeHumidity at
      // _to's temperature.
      if( airConfigurationCooling.calculateRelativeHumidity( curvePoint.x ) > maxRelativeHumidity ) {

        float cappedTemperature;
        float cappedHumidity;
        if( maxRelativeHumidity == 1 ) {
          cappedTemperature = airConfigurationCooling.calculateDewPoint( maxRelativeHumidity );
          airConfigurationCooling.mTemperature = cappedTemperature;
          cappedHumidity = airConfigurationCooling.calculateSpecificHumidity( maxRelativeHumidity );
        }
        else {
          cappedTemperature = _to.y;
          airConfigurationCooling.mTemperature = cappedTemperature;
          cappedHumidity = airConfigurationCooling.calculateSpecificHumidity( maxRelativeHumidity );
        }

        curvePoint = new AirTransitionCoordinate(
                cappedHumidity,
                cappedTemperature );
      }


      curvePoint.showKnot = false;
      renderData.add( curvePoint );
    }

  }

}
