/*
 * Extends a Beans Binding group with helpers that tie Swing components to Data values, with one
 * binding per data name. Each bind overload first removes any binding already registered under
 * that name. It then creates an auto binding between a Data property (txt, boolean, integer, date,
 * lookupTxt or keyString) and the component's property, and adds it to the group. Text fields also
 * get a document filter chosen by SQL type, and combo boxes are filled from a lookup map, which
 * can first be loaded through SGBD. validateDatas runs each Data's validator and focuses the first
 * failing field, and refresh unbinds and rebinds the whole group.
 */
package Datas;

import app.ui.SizeLimitFilter;
import IHM.IhmFct;
import IHM.IntegerFilter;
import IHM.MessageBox;

import Stockage.SGBD;

import com.toedter.calendar.JDateChooser;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;

import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.Validator;
import org.jdesktop.beansbinding.Validator.Result;

import syslog.LoggerAppli;

public class BindingDatasGroup extends BindingGroup {

	/**
	 * Binds the field's text to the Data's txt property in both directions and then sets an input
	 * filter from the data's SQL type. The binding is added before the type is checked, so an
	 * unsupported type leaves it in place. The thrown exception is only logged.
	 */
	public <T> void bind(JTextField jTextField, Data<T> data) {
		try {
			// Removing any binding with the same name first keeps one binding per data name, so
			// calling bind again replaces the old binding.
			Binding binding = this.getBinding(data.nom()) ;
			if (binding != null) {
				removeBinding(binding) ;
			}   
			Property<Data<T>, String> propertyData = BeanProperty.create("txt");
			Property<JTextField, String> propertyJTextField = BeanProperty.create("text");
			binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, data, propertyData,
					jTextField, propertyJTextField, data.nom());
			addBinding(binding);
			// INTEGER fields are right-aligned and filtered by IntegerFilter. VARCHAR fields are
			// limited to getMaxLength characters. Any other type jumps to the catch block.
			switch (data.getDataType()) {
			case Types.INTEGER :
				// entier : alignement à droite
				jTextField.setHorizontalAlignment(JTextField.RIGHT);
				IhmFct.setDocumentFilter(jTextField, new IntegerFilter());
				break;
			case Types.VARCHAR : 
				AbstractDocument doc = (AbstractDocument) jTextField.getDocument();
				doc.setDocumentFilter(new SizeLimitFilter(data.getMaxLength()));
				break;
			default : throw new Exception ("Binding error on bind datatype unknow") ;
			}
		} catch (Exception ex) {
			LoggerAppli.log(ex);		}
	}

	/**
	 * Uses the same read-write txt binding as a text field, but the pane always gets the length
	 * limit, whatever the data type.
	 */
	public <T> void bind(JTextPane jTextPane, Data<T> data) {
		try {
			//get le binding, pour le detruire si créé ...
			Binding binding = getBinding(data.nom()) ;
			if (binding != null) {
				removeBinding(binding) ;
			}   
			Property<Data<T>, String> propertyData = BeanProperty.create("txt");
			Property<JTextPane, String> propertyJTextField = BeanProperty.create("text");
			binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, data, propertyData,
					jTextPane, propertyJTextField, data.nom());
			addBinding(binding);
			AbstractDocument doc = (AbstractDocument) jTextPane.getDocument();
			doc.setDocumentFilter(new SizeLimitFilter(data.getMaxLength()));
		} catch (Exception ex) {
			LoggerAppli.log(ex);		}
	}

	// un binding de data vers jLabel : le jLabel est seulement affiché, ne peut pas être modifié ; si lookup, on affiche lookupTxt
	public <T> void bind(JLabel composant, Data<T> data) {
		Binding binding = getBinding(data.nom()) ;
		if (binding != null) {
			removeBinding(binding) ;
		}   
		Property<Data<T>, String> propertyData ;
		if (data.getHashMapLookup() == null) {
			propertyData = BeanProperty.create("txt");
		}
		else {
			propertyData = BeanProperty.create("lookupTxt");
		}
		Property<JLabel, String> propertyJTextField = BeanProperty.create("text");
		binding = Bindings.createAutoBinding(UpdateStrategy.READ, data, propertyData,
				composant, propertyJTextField, data.nom());
		addBinding(binding);
	}

	/**
	 * Read-write binding between the checkbox's selected state and the data's boolean property, so
	 * changes flow both ways.
	 */
	public void bind(JCheckBox composant, Data<Boolean> data) {
		Binding binding = getBinding(data.nom()) ;
		if (binding != null) {
			removeBinding(binding) ;
		}   
		// bind l'état coché de la checkBox au boolean de data
		Property<Data, Boolean> propertyData = BeanProperty.create("boolean");
		Property<JCheckBox, Boolean> propertyComposant = BeanProperty.create("selected");
		binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, data, propertyData,
				composant, propertyComposant, data.nom());
		addBinding(binding);
	}

	/**
	 * Binds to any bean. Here nom is both the property read and written on data and the binding's
	 * name, so a second call with the same nom replaces the first.
	 */
	public void bind(JTextField jTextField, Object data, String nom) {
		Binding binding = getBinding(nom) ;
		if (binding != null) {
			removeBinding(binding) ;
		}   
		// bind le text à la propriété "nom" de data
		Property<Object, String> propertyData = BeanProperty.create(nom);
		Property<JTextField, String> propertyJTextField = BeanProperty.create("text");
		binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, data, propertyData,
				jTextField, propertyJTextField, nom);
		addBinding(binding);

	}

	/**
	 * Read-write binding between the spinner's value and the data's integer property.
	 */
	public void bind(JSpinner composant, Data<Integer> data) {
		Binding binding = getBinding(data.nom()) ;
		if (binding != null) {
			removeBinding(binding) ;
		}   
		// bind la valeur du spinner à l'integer de data
		Property<Data, Integer> propertyData = BeanProperty.create("integer");
		Property<JSpinner, Integer> propertyComposant = BeanProperty.create("value");
		binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, data, propertyData,
				composant, propertyComposant, data.nom());
		addBinding(binding);
	}

	/**
	 * unbind followed by bind re-runs the initial sync of every binding in the group, copying each
	 * source value into its target again.
	 */
	public void refresh() {
		this.unbind();
		this.bind();
	}

	public void bind(JDateChooser datePicker, Data<Date> data) {
		Binding binding = getBinding(data.nom()) ;
		if (binding != null) {
			removeBinding(binding) ;
		}   
		// bind la date du sélecteur à la date de data
		Property<Data<Date>, Date> propertyData = BeanProperty.create("date");
		Property<JDateChooser, Date> propertyComposant = BeanProperty.create("date");
		binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, data, propertyData,
				datePicker, propertyComposant, data.nom());
		addBinding(binding);
	}
	
	@Deprecated
	public <T> void bindOld(JComboBox composant, Data<T> data) {
		// Passes no SGBD, so only a lookup map already set on the data can fill the combo.
		this.bindOld(composant, data, null);
	}
		
	public <T> void bind(JComboBox composant, Data<T> data) {
		// Passes no SGBD, so the combo is filled only from a lookup map already on the data;
		// otherwise the selection is bound to txt.
		this.bind(composant, data, null);
	}

	/**
	 * Fills the combo with KeyString items, each pairing a key with its label, and binds the
	 * selected item to the data's keyString property. Without a lookup map, the selected item is
	 * bound to txt instead.
	 */
	public <T> void bind(JComboBox composant, Data<T> data, SGBD sgbd) {
		Binding binding = getBinding(data.nom()) ;
		if (binding != null) {
			removeBinding(binding) ;
		}   
		BeanProperty<Data<T>, Object> propertyData;
		// si on a une liste déroulante
		if (data.dataLookup != null) {
			if (sgbd != null) {
			String key = data.dataLookupKey.nom();
			String val = data.dataLookup.nom();
			// LinkedHashMap keeps insertion order, and a repeated key keeps its first position but
			// takes the last label. For example, rows (1,"A"), (2,"B"), (1,"C") give the items
			// 1:"C", 2:"B".
			LinkedHashMap<Integer, String> tab = new LinkedHashMap<>();
			ArrayList<Datas_2> datasLookupList = sgbd.getDatasListSGBDOld(data.dataLookup.datasOwner.getClass(), data.dataLookupFilter, data.dataLookup.nom(), key, val);
			if (data.firstKeyDataLookup != null) 
				tab.put((Integer)data.firstKeyDataLookup.key, data.firstKeyDataLookup.value);
			for (Datas_2 datas : datasLookupList) {
				tab.put(datas.getData(key).getInteger(), datas.getData(val).getTxt());
			}
			data.setHashMapLookup((HashMap)tab);
			}
			else {
				// Without an SGBD nothing is loaded, but a lookup map already set on the data is
				// still used below.
				LoggerAppli.log("sgbd==null for data.dataLookup :"+data.nom());
			}
		}
		if (data.getHashMapLookup() != null) {
			// alors on ajoute tous les values de la hashMap de la luste
			composant.removeAllItems();  // vide le comboBox
			HashMap<?, String> hashMapLookup = (HashMap<?, String>) data.getHashMapLookup();
			// Items are added in the map's own iteration order, so the combo order matches the
			// LinkedHashMap built above.
			Iterator<?> it = hashMapLookup.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				composant.addItem(new KeyString(entry.getKey(), (String)entry.getValue())) ;
			}
			propertyData = BeanProperty.create(""
					+ "keyString");
		}
		else 
			propertyData = BeanProperty.create("txt");
		Property<JComboBox, Object> propertyJTextField = BeanProperty.create("selectedItem");
		binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, data, propertyData,
				composant, propertyJTextField, data.nom());
		addBinding(binding);
	}

	@Deprecated
	public <T> void bindOld(JComboBox composant, Data<T> data, SGBD sgbd) {
		Binding binding = getBinding(data.nom()) ;
		if (binding != null) {
			removeBinding(binding) ;
		}   
		Property<Data<?>, String> propertyData;
		// si on a une liste déroulante
		if (data.dataLookup != null) {
			if (sgbd != null) {
			String key = data.dataLookupKey.nom();
			String val = data.dataLookup.nom();
			LinkedHashMap<T, String> tab = new LinkedHashMap<>();
			ArrayList<Datas_2> datasLookupList = sgbd.getDatasListSGBDOld(data.dataLookup.datasOwner.getClass(), data.dataLookupFilter, data.dataLookup.nom(), key, val);
			if (data.firstKeyDataLookup != null) 
				tab.put((T)data.firstKeyDataLookup.key, data.firstKeyDataLookup.value);
			for (Datas_2 datas : datasLookupList) {
				tab.put((T)datas.getData(key).getInteger(), datas.getData(val).getTxt());
			}
			data.setHashMapLookup(tab);
			}
			else {
				LoggerAppli.log("sgbd==null for data.dataLookup :"+data.nom());
			}
		}
		if (data.getHashMapLookup() != null) {
			// alors on ajoute tous les values de la hashMap de la luste
			composant.removeAllItems();  // vide le comboBox
			// Only the map's values are added, in the map's iteration order.
			for (Object obj: data.getHashMapLookup().values()){
				composant.addItem(obj) ;
			}
			propertyData = BeanProperty.create("lookupTxt");
		}
		else 
			propertyData = BeanProperty.create("txt");
		Property<JComboBox, String> propertyJTextField = BeanProperty.create("selectedItem");
		binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, data, propertyData,
				composant, propertyJTextField, data.nom());
		addBinding(binding);
	}

	// La fonction valide les données éditées avec les validateurs précédement associés
	// en cas d'erreur, un message est affiché et le focus est mis au niveau du champ de saisie en erreur
	public boolean validateDatas() {
		// Bindings whose source is not a Data are skipped. A null Result means valid;
		// checking stops at the first invalid field, so only one message is shown.
		Data<?> data;
		boolean datasValides = true;
		for (Binding binding : this.getBindings()) {
			if (!(binding.getSourceObject() instanceof Data))
				continue;
			data = (Data<?>) binding.getSourceObject() ;
			Validator<Integer> validator = data.getValidator();
			if (validator == null)
				continue;
			Result valid = data.getValidator().validate(data.getTxt());
			if (valid == null)
				  continue;
			datasValides = false;
			// The message and focus happen only when the target is a JComponent. A failing data
			// bound to any other target still makes the method return false, with no message.
			if (binding.getTargetObject() instanceof JComponent) {
				JComponent composant = (JComponent) binding.getTargetObject();
				MessageBox.showMessage(composant, valid.getDescription());
				// Focus is found again by data name through setFocusChamp, which reaches the same
				// binding's target.
				setFocusChamp (data.nom());
			}
			break;
		}
		return datasValides;		
	}

	/**
	 * Focuses the target of the first binding in getBindings order. An empty group does nothing.
	 */
	public void setFocusPremierChamp( ) {
		if (this.getBindings().size() > 0 ) {
			Binding binding = this.getBindings().get(0) ;
			if (binding != null) {
				setFocusChamp (binding.getName());
			}
		}
	}

	/**
	 * Looks the binding up by name and focuses its target through IhmFct.setFocus. Unknown names
	 * and targets that are not components are ignored.
	 */
	private void setFocusChamp(String nomChamp) {
		Binding binding = getBinding(nomChamp) ;
		if (binding != null) {
			if (binding.getTargetObject() instanceof JComponent) {
				JComponent composant = (JComponent)binding.getTargetObject() ;
				IhmFct.setFocus(composant) ;
			}
		}		
	}

}
